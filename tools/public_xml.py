#!/usr/bin/env python3
"""Writes values/public.xml and values/ids.xml for aapt from the committed R.java, so that each
resource under the given res folder gets exactly the id R.java gives it.

usage: public_xml.py <R.java> <res dir> <out res dir>
Only resources that exist in <res dir> are listed (aapt refuses a public entry for a missing one);
every id of R.java is declared, as layouts name them.
"""
import os, re, sys
import xml.etree.ElementTree as ET

r_java, res, out = sys.argv[1:4]
source = open(r_java, encoding="utf-8").read()
ids = {}
for kind, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", source, re.S):
    if kind != "styleable":
        ids[kind] = dict(re.findall(r"int (\w+) = (0x[0-9a-fA-F]+);", body))

# What exists: files by their name, values by their element, under the R name (dots become '_').
exists = {k: {} for k in ids}
value_tags = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array", "attr": "attr"}
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    path = os.path.join(res, folder)
    for name in sorted(os.listdir(path)):
        if kind != "values":
            if kind in exists:
                base = name.split(".")[0]
                exists[kind][base] = base
            continue
        for el in ET.parse(os.path.join(path, name)).getroot().iter():
            tag = value_tags.get(el.tag)
            if el.tag == "item" and el.get("type") in exists:
                tag = el.get("type")
            if tag and el.get("name"):
                xml_name = el.get("name")
                if tag == "attr" and xml_name.startswith("android:"):
                    continue
                exists[tag][xml_name.replace(".", "_")] = xml_name

os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for kind in sorted(ids):
        for r_name, value in sorted(ids[kind].items()):
            xml_name = r_name if kind == "id" else exists[kind].get(r_name)
            if xml_name:
                f.write(f'    <public type="{kind}" name="{xml_name}" id="{value}"/>\n')
    f.write("</resources>\n")
with open(os.path.join(out, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    for r_name in sorted(ids.get("id", {})):
        f.write(f'    <item type="id" name="{r_name}"/>\n')
    f.write("</resources>\n")
