// Stand-in for the Umeng update SDK's UpdateResponse: an offered update (the stand-in update server offers none).
package com.umeng.update;

public class UpdateResponse {
}
