// Stand-in place list of the AMap search SDK: the places the geocoding stand-in ships, and the lookups over them.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceList {

	/** A point farther than this (metres) from every listed place lies in no known city. */
	public static final int CITY_RANGE = 50000;
	/** Answers come back after a server round trip, as they would over the network. */
	public static final int ROUND_TRIP_MS = 100;

	// province, city, city code, ad code, then the places: name|address|district|street|type|lat|lng
	private static final String[][] CITIES = {
		{"北京市", "北京市", "010", "110000",
			"天安门|东城区东长安街|东城区|东长安街|风景名胜|39.908722|116.397499",
			"北京站|东城区毛家湾胡同甲13号|东城区|毛家湾胡同|火车站|39.902780|116.427140",
			"国贸大厦|朝阳区建国门外大街1号|朝阳区|建国门外大街|商务写字楼|39.909500|116.460200",
			"中关村|海淀区中关村大街|海淀区|中关村大街|商圈|39.983400|116.316800",
			"北京西站|丰台区莲花池东路118号|丰台区|莲花池东路|火车站|39.894900|116.321300",
			"首都国际机场|顺义区机场路|顺义区|机场路|机场|40.080100|116.584600"},
		{"上海市", "上海市", "021", "310000",
			"人民广场|黄浦区人民大道|黄浦区|人民大道|广场|31.232800|121.475500",
			"上海站|静安区秣陵路303号|静安区|秣陵路|火车站|31.249600|121.455700",
			"东方明珠|浦东新区世纪大道1号|浦东新区|世纪大道|风景名胜|31.239700|121.499700",
			"虹桥火车站|闵行区申贵路1500号|闵行区|申贵路|火车站|31.194100|121.320200"},
		{"广东省", "广州市", "020", "440100",
			"广州塔|海珠区阅江西路222号|海珠区|阅江西路|风景名胜|23.106400|113.324500",
			"广州火车站|越秀区环市西路159号|越秀区|环市西路|火车站|23.149000|113.257400",
			"天河体育中心|天河区天河路299号|天河区|天河路|体育场馆|23.137600|113.324300",
			"广州南站|番禺区南站北路|番禺区|南站北路|火车站|22.988900|113.269500"},
		{"广东省", "深圳市", "0755", "440300",
			"深圳北站|龙华区致远中路28号|龙华区|致远中路|火车站|22.609600|114.029100",
			"世界之窗|南山区深南大道9037号|南山区|深南大道|风景名胜|22.535400|113.973500",
			"市民中心|福田区福中三路|福田区|福中三路|政府机构|22.543300|114.059600",
			"罗湖口岸|罗湖区人民南路|罗湖区|人民南路|口岸|22.532900|114.113500"},
		{"浙江省", "杭州市", "0571", "330100",
			"西湖断桥|西湖区北山街|西湖区|北山街|风景名胜|30.259400|120.152100",
			"杭州东站|上城区全福桥路2号|上城区|全福桥路|火车站|30.290900|120.212600",
			"杭州站|上城区环城东路1号|上城区|环城东路|火车站|30.243500|120.182300",
			"武林广场|拱墅区武林广场|拱墅区|体育场路|广场|30.271600|120.164200"},
		// a city the app's server does not serve
		{"四川省", "成都市", "028", "510100",
			"天府广场|青羊区人民南路一段|青羊区|人民南路一段|广场|30.657300|104.065800",
			"春熙路|锦江区春熙路|锦江区|春熙路|商圈|30.655800|104.080900"},
	};

	private static final List<PoiItem> PLACES = new ArrayList<PoiItem>();

	static {
		for (String[] c : CITIES) {
			for (int i = 4; i < c.length; i++) {
				String[] p = c[i].split("\\|");
				LatLonPoint point = new LatLonPoint(Double.parseDouble(p[5]), Double.parseDouble(p[6]));
				PLACES.add(new PoiItem(p[0], p[1], c[0], c[1], c[2], c[3], p[2], p[3], p[4], point));
			}
		}
	}

	private PlaceList() {
	}

	/** Places whose name or address contains the keyword, within the city (anywhere when it is empty). */
	public static List<PoiItem> find(String keyword, String city) {
		List<PoiItem> list = new ArrayList<PoiItem>();
		for (PoiItem item : PLACES) {
			if (matches(item, keyword) && inCity(item, city))
				list.add(item);
		}
		return list;
	}

	/** The other cities that have places matching the keyword, each once. */
	public static List<SuggestionCity> suggestCities(String keyword, String city) {
		List<SuggestionCity> list = new ArrayList<SuggestionCity>();
		List<String> seen = new ArrayList<String>();
		for (PoiItem item : PLACES) {
			if (matches(item, keyword) && !inCity(item, city) && !seen.contains(item.getCityName())) {
				seen.add(item.getCityName());
				list.add(new SuggestionCity(item.getCityName(), item.getCityCode(), item.getAdCode()));
			}
		}
		return list;
	}

	/**
	 * The places within radius metres of the point, nearest first. When none is that near, the
	 * nearest place alone, if it lies within CITY_RANGE.
	 */
	public static List<PoiItem> near(final LatLonPoint point, int radius) {
		List<PoiItem> sorted = new ArrayList<PoiItem>(PLACES);
		Collections.sort(sorted, new Comparator<PoiItem>() {
			@Override
			public int compare(PoiItem a, PoiItem b) {
				return Float.compare(distance(point, a.getLatLonPoint()), distance(point, b.getLatLonPoint()));
			}
		});
		List<PoiItem> list = new ArrayList<PoiItem>();
		for (PoiItem item : sorted) {
			float d = distance(point, item.getLatLonPoint());
			if (d <= radius || (list.isEmpty() && d <= CITY_RANGE))
				list.add(item);
			if (d > radius)
				break;
		}
		return list;
	}

	/** The city is given by name ("北京" or "北京市"), province, city code or ad code. */
	public static boolean inCity(PoiItem item, String city) {
		if (city == null || city.length() == 0)
			return true;
		return city.equals(item.getCityCode()) || city.equals(item.getAdCode())
				|| item.getCityName().startsWith(city) || city.startsWith(item.getCityName())
				|| item.getProvinceName().startsWith(city);
	}

	public static float distance(LatLonPoint a, LatLonPoint b) {
		return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
				new LatLng(b.getLatitude(), b.getLongitude()));
	}

	private static boolean matches(PoiItem item, String keyword) {
		return keyword != null && (item.getTitle().contains(keyword) || item.getSnippet().contains(keyword));
	}
}
