/*
 * Stand-in shop server, area: car models, VIN search and the VIN text-recognition service.
 * Part of the ShopServer stand-in (see ShopServer.java).
 *
 * Car data (car-data.json, merged into s.data), its shape:
 *   "car_brands": [{"keyId", "letter", "brand", "brand_logo"}]   the brands of the car tab, grouped by letter
 *   "car_models": [{"model_id", "brand", "carSet", "factory", "displacementModel", "year",
 *                   "vin_prefix", "goods_ids": ["<goods_id>", ...]}]   one entry a car (brand, series, model, year);
 *                   a VIN belongs to the entry whose vin_prefix it starts with; goods_ids are the goods that fit it.
 * Route brand/search carries both forms. CarApi alone registers it: it answers the car form (brand, carSet,
 * displacementModel, year) and hands a request with a vin field to
 * GoodsApi.searchVin(ShopServer s, ShopServer.Request req).
 */
package cn.bravovex.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrivel.dualmode.constant.URLConstants;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

class CarApi {

	/** The characters a VIN is written with (no I, O or Q). */
	private static final String VIN_CHARS = "ABCDEFGHJKLMNPRSTUVWXYZ0123456789";

	static void register(final ShopServer s) {
		s.seed("car-data.json");
		s.on("brand", "car_list", req -> carList(s));
		s.on("brand", "getLevelId", req -> levels(s, req));
		s.on("brand", "search", req -> req.params.containsKey("vin") ? GoodsApi.searchVin(s, req) : searchCar(s, req));
		// The recognition service: ShowVINActivity posts to the literal vendor host, MyHttpUtils.doPostVin to GET_BAIDU_VIN.
		s.onHost("apis.baidu.com", CarApi::recognise);
		s.onHost(URI.create(URLConstants.GET_BAIDU_VIN).getHost(), CarApi::recognise);
	}

	/** The car brands grouped by their letter: {"done":true,"retval":{"A":[{keyId, brand, brand_logo}],...}}. */
	static JSONObject carList(ShopServer s) {
		JSONObject groups = new JSONObject(true);
		for (Object o : s.data.getJSONArray("car_brands")) {
			JSONObject b = (JSONObject) o;
			JSONArray group = groups.getJSONArray(b.getString("letter"));
			if (group == null) {
				group = new JSONArray();
				groups.put(b.getString("letter"), group);
			}
			JSONObject item = new JSONObject(true);
			item.put("keyId", b.get("keyId"));
			item.put("brand", b.get("brand"));
			item.put("brand_logo", b.get("brand_logo"));
			group.add(item);
		}
		return done(groups);
	}

	/**
	 * The next level under what the request names: a brand gives its series (carSet), a series its displacement
	 * models, a displacement model its years: {"done":true,"retval":[{"<level>":".."},...]}.
	 */
	static JSONObject levels(ShopServer s, ShopServer.Request req) {
		String level = !req.params.containsKey("carSet") ? "carSet"
				: !req.params.containsKey("displacementModel") ? "displacementModel" : "year";
		Set<String> values = new LinkedHashSet<String>();
		for (Object o : s.data.getJSONArray("car_models")) {
			JSONObject car = (JSONObject) o;
			if (matches(car, req, "brand") && ("carSet".equals(level) || matches(car, req, "carSet"))
					&& (!"year".equals(level) || matches(car, req, "displacementModel"))) {
				values.add(car.getString(level));
			}
		}
		JSONArray retval = new JSONArray();
		for (String v : values) {
			JSONObject item = new JSONObject();
			item.put(level, v);
			retval.add(item);
		}
		return done(retval);
	}

	/** The goods that fit the car of brand, carSet, displacementModel and year, sorted as asked: {"data":[goods,...]}. */
	static JSONObject searchCar(ShopServer s, ShopServer.Request req) {
		List<JSONObject> fit = new ArrayList<JSONObject>();
		for (Object o : s.data.getJSONArray("car_models")) {
			JSONObject car = (JSONObject) o;
			if (matches(car, req, "brand") && matches(car, req, "carSet") && matches(car, req, "displacementModel")
					&& matches(car, req, "year")) {
				for (Object id : car.getJSONArray("goods_ids")) {
					fit.add(s.goods((String) id));
				}
			}
		}
		return GoodsApi.pagedList(fit, req.get("sort"), req.get("order"), 1, fit.size());
	}

	/**
	 * The VIN text-recognition service: decodes the posted Base64 image and hands it to tesseract-ocr, answering
	 * errNum 0 with the word read when it reads a 17-character VIN, else a non-zero errNum.
	 */
	static JSONObject recognise(ShopServer.Request req) throws Exception {
		String image = req.get("image");
		// doPostVin sends the image URL-encoded once more than the form encoding.
		if (image.contains("%")) {
			image = URLDecoder.decode(image, "UTF-8");
		}
		File file = File.createTempFile("vin", ".img");
		String text;
		try {
			Files.write(file.toPath(), Base64.getMimeDecoder().decode(image));
			Process p = new ProcessBuilder("tesseract", file.getPath(), "stdout", "--psm", "7", "-c",
					"tessedit_char_whitelist=" + VIN_CHARS).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll("\\s", "");
			p.waitFor(30, TimeUnit.SECONDS);
		} finally {
			file.delete();
		}
		JSONObject o = new JSONObject(true);
		if (text.length() == 17) {
			JSONObject word = new JSONObject();
			word.put("word", text);
			JSONArray retData = new JSONArray();
			retData.add(word);
			o.put("errNum", 0);
			o.put("errMsg", "success");
			o.put("retData", retData);
		} else {
			o.put("errNum", 1);
			o.put("errMsg", "未识别到17位VIN码");
		}
		return o;
	}

	private static boolean matches(JSONObject car, ShopServer.Request req, String key) {
		return car.getString(key).equals(req.get(key));
	}

	private static JSONObject done(Object retval) {
		JSONObject o = new JSONObject(true);
		o.put("done", true);
		o.put("retval", retval);
		return o;
	}
}
