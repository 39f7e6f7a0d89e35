// Stands in for the shop's backend server: its catalogue (read from shop-data.json) and its rules for
// users, addresses, baskets, orders, comments and balances, all kept in memory. ShopServer puts it on HTTP.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Shop {
	static final Locale TR = new Locale("tr", "TR");
	static final String DOOR_PAYMENT = "kapida_odeme";
	static final int CARD_PAYMENT = 67, CREDIT_PAYMENT = 71;

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	Data data;
	Map<String, User> tokens = new HashMap<String, User>();
	int nextUserId, nextAddressId, nextOrderId;

	// The data file's shape. Link strings "img:<name>" become image addresses on the way out (ShopServer).
	static class Data {
		String PhoneNumber;
		JsonObject Categories;
		List<Product> Products;
		JsonArray Cities, Towns, Districts, Plazas;
		Map<String, JsonArray> Galleries;
		JsonArray StaticPages;
		Map<String, String> Agreements;
		JsonArray OrderOptions, Payments;
		List<Promo> PromoCodes;
		JsonObject Delivery;
		JsonArray DeliveryDays, DeliveryHours;
		List<User> Users;
	}

	static class Product {
		int Category;
		int Sold;
		Info Info;
		Detail Detail;
		JsonArray Menu;
	}

	// What the app reads of a product (Models.ProductInfo).
	static class Info {
		int ID;
		String Name;
		int UnitPrice;
		String UnitType;
		String ShelfName;
		String MidIconLink;
		int UnitStock;
		int StockControl;
		int ProductIsMenu;
	}

	static class Detail {
		String[] images;
		String ProductDesc;
		String ProductDesc2;
		List<Comment> comments = new ArrayList<Comment>();
	}

	static class Comment {
		String CommentDate;
		String CustomerName;
		String CommentText;
		int UserID;
	}

	static class Promo {
		String code;
		int Percent;
		String msg;
	}

	static class User {
		int UserID;
		String Password;
		String FacebookId;
		String PushKey;
		int Balance;
		Details details = new Details();
		List<Address> Addresses = new ArrayList<Address>();
		List<Order> Orders = new ArrayList<Order>();
		List<Line> Basket = new ArrayList<Line>();
		String Code;
	}

	static class Details {
		String CustomerMail;
		String CustomerName = "";
		String CustomerSurname = "";
		String CustomerPhone = "";
		int CustomerAllowEmail;
		int CustomerAllowSMS;
	}

	// The address as the app receives it (Models.RealAdressInfo); ids are strings.
	static class Address {
		String CustomerAddressId, CustomerAddressTitle, CustomerAddressName, CustomerAddressSurname;
		String CustomerAddressText, CustomerAddressText2, CustomerAddressPhone, CustomerAddressPhone2;
		String CustomerAddressTaxNumber, CustomerAddressTaxOffice;
		String CityId, CityName, TownId, TownName, DistrictID, DistrictName;
		String PlazaID, PlazaName, PlazaDistrictId, PlazaDistrictName;
		boolean isDisabled;
		String disabledMessage;
	}

	static class Order {
		int OrderId;
		String Date;
		String orderStatusText;
		int canCancel;
		int ServiceCostKurus;
		int CreditKurus;
		List<Line> Lines;
	}

	// A basket line: menuItems maps an option group ID to the chosen option's ID ("-1" = declined).
	static class Line {
		int ID;
		int count;
		Map<Integer, String> menuItems;
	}

	Shop() {
		data = gson.fromJson(new InputStreamReader(Shop.class.getResourceAsStream("shop-data.json"), StandardCharsets.UTF_8), Data.class);
		for (Product p : data.Products) {
			if (p.Detail == null) {
				p.Detail = new Detail();
				p.Detail.images = new String[] { p.Info.MidIconLink };
				p.Detail.ProductDesc = "<h3>" + p.Info.Name + "</h3>";
				p.Detail.ProductDesc2 = "";
			}
		}
		for (User u : data.Users) {
			nextUserId = Math.max(nextUserId, u.UserID);
			for (Address a : u.Addresses) {
				place(a);
				nextAddressId = Math.max(nextAddressId, num(a.CustomerAddressId));
			}
			for (Order o : u.Orders)
				nextOrderId = Math.max(nextOrderId, o.OrderId);
		}
		nextUserId++;
		nextAddressId++;
		nextOrderId++;
	}

	/**
	 * Answers one call: path without trailing slash, d the request data (unwrapped), u the token's
	 * user (checked by ShopServer for the user endpoints). Returns a reply object, a String (HTML) or
	 * null for an unknown call or item.
	 */
	Object call(String path, JsonObject d, User u) {
		switch (path) {
		case "/api/user/login": return login(d);
		case "/api/user/register": return register(d);
		case "/api/user/loginByFacebook": return loginByFacebook(d);
		case "/api/user/lostPassword":
			if (byMail(s(d, "email")) == null)
				return status(0, "Böyle bir mail adresi sistemimizde kayıtlı değildir.");
			return status(1, "Şifrenizi yenilemeniz için gereken bilgiler e-posta adresinize gönderildi.");
		case "/api/user/updatePushId":
			u.PushKey = s(d, "key");
			return status(0, "");
		case "/api/user/getBalance": return o("balance", u.Balance / 100f);
		case "/api/user/getBasket": return basket(u.Basket, promo(u.Code), null);
		case "/api/user/calculateBasket": return calculateBasket(u, d);
		case "/api/user/checkPromoCode": {
			Promo p = promo(s(d, "code"));
			return p == null ? o("status", 0, "msg", "Girdiğiniz kupon kodu geçersizdir.") : o("status", 1, "msg", p.msg);
		}
		case "/api/user/getPreviousOrders": {
			JsonArray list = new JsonArray();
			for (int i = u.Orders.size() - 1; i >= 0; i--) {
				Order r = u.Orders.get(i);
				list.add(o("Date", r.Date, "OrderId", r.OrderId, "orderStatusText", r.orderStatusText, "canCancel", r.canCancel, "ServiceCostKurus", r.ServiceCostKurus));
			}
			return list;
		}
		case "/api/user/getPreviousOrderProducts": {
			Order r = order(u, i(d, "OrderId"));
			return r == null ? new JsonArray() : basket(r.Lines, null, null).get("Products");
		}
		case "/api/user/cancelOrder": return cancelOrder(u, i(d, "orderId"));
		case "/api/user/getUserDetail": return o("status", 1, "details", u.details);
		case "/api/user/updateUserDetail": {
			JsonObject det = d.getAsJsonObject("details");
			u.details.CustomerName = s(det, "CustomerName");
			u.details.CustomerSurname = s(det, "CustomerSurname");
			u.details.CustomerPhone = s(det, "CustomerPhone");
			u.details.CustomerAllowEmail = i(det, "CustomerAllowEmail");
			u.details.CustomerAllowSMS = i(det, "CustomerAllowSMS");
			return o("status", 1, "details", u.details);
		}
		case "/api/user/changePassword":
			if (!s(d, "epassword").equals(u.Password))
				return status(0, "Eski şifrenizi yanlış girdiniz.");
			u.Password = s(d, "password");
			return status(1, "Şifreniz değiştirildi.");
		case "/api/user/getAdresses": return o("Addresses", u.Addresses);
		case "/api/user/addNewAdress": return saveAddress(u, d, true);
		case "/api/user/updateAdress": return saveAddress(u, d, false);
		case "/api/user/deleteAdress":
			u.Addresses.remove(address(u, i(d, "ID")));
			return status(1, "");
		case "/api/user/getDeliveryTime": return deliveryTime(address(u, i(d, "AddressId")));
		case "/api/user/getAggreement": {
			String text = data.Agreements.get("" + i(d, "Type"));
			Address a = address(u, i(d, "AdressId"));
			return text == null ? null : text.replace("{ADRES}", a == null ? "" : addressText(a));
		}
		case "/api/user/finalizeCheckout": return finalizeCheckout(u, d);
		case "/api/user/writeProductComment": return writeComment(u, d);

		case "/api/misc/getImageGallery": {
			JsonArray images = data.Galleries.get(s(d, "type"));
			return images == null ? o("Status", 0, "images", new JsonArray()) : o("Status", 1, "images", images);
		}
		case "/api/misc/getCategories": return data.Categories;
		case "/api/misc/search": return productList(d, s(d, "Keyword"), null);
		case "/api/misc/getCategoryProduct": {
			int id = i(d, "Shelf") > 0 ? i(d, "Shelf") : i(d, "Layout") > 0 ? i(d, "Layout") : i(d, "Category");
			Set<Integer> ids = new HashSet<Integer>();
			collect(category(data.Categories, id), ids);
			return productList(d, null, ids);
		}
		case "/api/misc/getHomeProduct": return productList(d, null, null);
		case "/api/misc/getSuggestions": {
			JsonArray names = new JsonArray();
			String part = lower(s(d, "Name"));
			for (Product p : data.Products)
				if (names.size() < 10 && lower(p.Info.Name).contains(part))
					names.add(p.Info.Name);
			return names;
		}
		case "/api/misc/getMenuOptions": {
			Product p = product(i(d, "ProductId"));
			if (p == null || p.Menu == null)
				return null;
			JsonObject items = new JsonObject();
			for (JsonElement m : p.Menu)
				items.add("" + i(m, "ID"), m);
			return o("basePrice", p.Info.UnitPrice, "defImg", "images/option.png", "items", items);
		}
		case "/api/misc/getProductDetail": {
			Product p = product(i(d, "ID"));
			return p == null ? null : p.Detail;
		}
		case "/api/misc/getCities": return data.Cities;
		case "/api/misc/getTowns": return where(data.Towns, "CityId", i(d, "ID"));
		case "/api/misc/getPlazas": return where(data.Plazas, "PlazaTownId", i(d, "ID"));
		case "/api/misc/getDistrict": {
			JsonArray list = where(data.Districts, "DistrictTownID", i(d, "ID"));
			if (i(d, "deliveryEnabled") == 1)
				list = where(list, "Delivery", 1);
			return list;
		}
		case "/api/misc/getLocation": return location(d.get("lng").getAsDouble(), d.get("lat").getAsDouble());
		case "/api/misc/getOrderOptions": return data.OrderOptions;
		case "/api/misc/getPaymentType": return data.Payments;
		case "/api/misc/getPhoneNumber": return status(1, data.PhoneNumber);
		case "/api/misc/getStaticContent": return find(data.StaticPages, "StaticID", i(d, "ID"));
		case "/api/misc/getStaticContentList": {
			JsonArray list = new JsonArray();
			for (JsonElement p : where(data.StaticPages, "StaticVisible", 1))
				list.add(o("StaticID", i(p, "StaticID"), "StaticTitle", s(p, "StaticTitle")));
			return o("rawList", list);
		}
		}
		return null;
	}

	// ---- users

	Object login(JsonObject d) {
		User u = byMail(s(d, "UserId"));
		if (u == null)
			return status(0, "Böyle bir mail adresi sistemimizde kayıtlı değildir.");
		if (!s(d, "Password").equals(u.Password))
			return status(2, "Şifrenizi yanlış girdiniz.");
		return loggedIn(u, "Hoş geldiniz.");
	}

	Object register(JsonObject d) {
		if (byMail(s(d, "UserId")) != null)
			return status(3, "Girdiğiniz mail adresi sistemde zaten kayıtlıdır.");
		User u = newUser(s(d, "UserId"));
		u.Password = s(d, "Password");
		u.details.CustomerAllowEmail = i(d, "CustomerAllowEmail");
		u.details.CustomerAllowSMS = i(d, "CustomerAllowSMS");
		return loggedIn(u, "Üyeliğiniz oluşturuldu.");
	}

	// fbToken carries the Facebook user id: a new mail makes an account, a known one is linked once.
	Object loginByFacebook(JsonObject d) {
		String mail = s(d, "email"), id = s(d, "fbToken");
		if (mail.isEmpty() || id.isEmpty())
			return status(0, "Giriş başarısız");
		User u = byMail(mail);
		if (u == null)
			u = newUser(mail);
		else if (u.FacebookId != null && !u.FacebookId.equals(id))
			return status(0, "Giriş başarısız");
		u.FacebookId = id;
		return loggedIn(u, "Hoş geldiniz.");
	}

	User newUser(String mail) {
		User u = new User();
		u.UserID = nextUserId++;
		u.details.CustomerMail = mail.trim();
		data.Users.add(u);
		return u;
	}

	Object loggedIn(User u, String message) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, u);
		return o("Status", 1, "Message", message, "accessToken", token);
	}

	User byMail(String mail) {
		for (User u : data.Users)
			if (u.details.CustomerMail.equalsIgnoreCase(mail.trim()))
				return u;
		return null;
	}

	// ---- addresses

	Object saveAddress(User u, JsonObject d, boolean isNew) {
		Address old = isNew ? null : address(u, i(d, "ID"));
		if (!isNew && old == null)
			return o("OperationResult", 0, "Message", "Adres bulunamadı.");
		Address a = new Address();
		a.CustomerAddressTitle = s(d, "Name");
		a.CustomerAddressText = s(d, "Adress");
		a.CustomerAddressText2 = s(d, "CustomerAddressText2");
		// The app shows name + " " + surname, so the last word is taken as the surname.
		String person = s(d, "PersonName").trim();
		int space = person.lastIndexOf(' ');
		a.CustomerAddressName = space < 0 ? person : person.substring(0, space);
		a.CustomerAddressSurname = space < 0 ? "" : person.substring(space + 1);
		a.CustomerAddressPhone = s(d, "HomePhone");
		a.CustomerAddressPhone2 = s(d, "CellPhone");
		a.CustomerAddressTaxNumber = s(d, "TaxNumber");
		a.CustomerAddressTaxOffice = s(d, "TaxOffice");
		a.CityId = s(d, "CID");
		a.TownId = s(d, "TID");
		a.PlazaID = s(d, "PID");
		a.DistrictID = s(d, "DID");
		String error = place(a);
		if (error != null)
			return o("OperationResult", 0, "Message", error);
		if (isNew) {
			a.CustomerAddressId = "" + nextAddressId++;
			u.Addresses.add(a);
		} else {
			a.CustomerAddressId = old.CustomerAddressId;
			u.Addresses.set(u.Addresses.indexOf(old), a);
		}
		return o("OperationResult", 1, "Message", "Adresiniz kaydedildi.");
	}

	/**
	 * Checks the address's city, town and plaza or district ids and fills in their names. A plaza
	 * address lies in the plaza's district (PlazaDistrict*), another in its district. Addresses in a
	 * district without delivery are disabled. Returns an error text, or null.
	 */
	String place(Address a) {
		JsonObject city = find(data.Cities, "CityId", num(a.CityId));
		JsonObject town = find(data.Towns, "TownId", num(a.TownId));
		if (city == null || town == null || i(town, "CityId") != i(city, "CityId"))
			return "Lütfen şehir ve semt seçiniz.";
		a.CityName = s(city, "CityName");
		a.TownName = s(town, "TownName");
		JsonObject plaza = find(data.Plazas, "PlazaID", num(a.PlazaID));
		JsonObject district;
		if (plaza != null && i(plaza, "PlazaTownId") == i(town, "TownId")) {
			district = find(data.Districts, "DistrictID", i(plaza, "DistrictID"));
			a.PlazaName = s(plaza, "PlazaName");
			a.PlazaDistrictId = "" + i(district, "DistrictID");
			a.PlazaDistrictName = s(district, "DistrictName");
			a.DistrictID = null;
			a.DistrictName = null;
		} else {
			district = find(data.Districts, "DistrictID", num(a.DistrictID));
			if (district == null || i(district, "DistrictTownID") != i(town, "TownId"))
				return "Lütfen mahalle seçiniz.";
			a.DistrictName = s(district, "DistrictName");
			a.PlazaID = "-1";
			a.PlazaName = null;
			a.PlazaDistrictId = null;
			a.PlazaDistrictName = null;
		}
		a.isDisabled = i(district, "Delivery") != 1;
		a.disabledMessage = a.isDisabled ? "Seçtiğiniz adrese gönderim bulunmamaktadır." : null;
		return null;
	}

	String addressText(Address a) {
		String place = a.PlazaName != null ? a.PlazaName + ", " + a.PlazaDistrictName : a.DistrictName;
		return a.CustomerAddressName + " " + a.CustomerAddressSurname + ", " + a.CustomerAddressText + ", " + place + ", " + a.TownName + " / " + a.CityName;
	}

	Address address(User u, int id) {
		for (Address a : u.Addresses)
			if (num(a.CustomerAddressId) == id)
				return a;
		return null;
	}

	// ---- basket and orders

	/**
	 * Takes the app's basket lines, limits counts to the stock of stock-controlled products (with the
	 * app's own messages), keeps them as the user's basket and answers the priced basket.
	 */
	Object calculateBasket(User u, JsonObject d) {
		List<Line> lines = new ArrayList<Line>();
		JsonArray messages = new JsonArray();
		JsonArray items = d.getAsJsonArray("Products");
		for (int k = 0; items != null && k < items.size(); k++) {
			Line l = gson.fromJson(items.get(k), Line.class);
			Product p = product(l.ID);
			if (p == null || l.count <= 0)
				continue;
			Info f = p.Info;
			if (f.StockControl == 1 && l.count > f.UnitStock) {
				l.count = f.UnitStock;
				messages.add(o("type", "stock", "msg", f.UnitStock > 0
						? "Şu an için \"" + f.Name + "\" ürününden " + f.UnitStock + " adet satın alınabilir."
						: "Şu an için \"" + f.Name + "\" ürünü stoklamızda tükenmiştir."));
				if (l.count == 0)
					continue;
			}
			lines.add(l);
		}
		Promo promo = promo(s(d, "code"));
		u.Basket = lines;
		u.Code = promo == null ? null : promo.code;
		return basket(lines, promo, messages);
	}

	/**
	 * Prices lines as Models.BasketReceiveModel: a line costs (UnitPrice + the chosen options'
	 * extraCost) × count, less the promo code's percentage.
	 */
	JsonObject basket(List<Line> lines, Promo promo, JsonArray messages) {
		JsonArray products = new JsonArray();
		int raw = 0, discount = 0;
		for (Line l : lines) {
			Product p = product(l.ID);
			int unit = p.Info.UnitPrice;
			JsonArray chosen = new JsonArray();
			for (int k = 0; p.Menu != null && l.menuItems != null && k < p.Menu.size(); k++) {
				JsonElement group = p.Menu.get(k);
				String id = l.menuItems.get(i(group, "ID"));
				if ("-1".equals(id))
					chosen.add(o("Name", "Promosyon İstemiyorum", "ID", -1, "ProductId", -1, "CartMenuOption", i(group, "ID")));
				for (JsonElement op : group.getAsJsonObject().getAsJsonArray("options")) {
					if (s(op, "ID").equals(id)) {
						unit += Math.round(op.getAsJsonObject().get("extraCost").getAsFloat() * 100);
						chosen.add(o("Name", s(op, "name"), "ID", num(id), "ProductId", num(id), "CartMenuOption", i(group, "ID")));
					}
				}
			}
			int lineRaw = unit * l.count;
			int lineDiscount = promo == null ? 0 : lineRaw * promo.Percent / 100;
			raw += lineRaw;
			discount += lineDiscount;
			products.add(o("pinfo", p.Info, "count", l.count, "totalprice", lineRaw - lineDiscount, "totaldiscount", lineDiscount,
					"IncomingMenuItems", chosen));
		}
		return o("Products", products, "rawPrice", raw, "discount", discount, "totalprice", raw - discount,
				"promoCode", promo == null ? null : promo.code, "userMessage", messages);
	}

	Promo promo(String code) {
		for (Promo p : data.PromoCodes)
			if (code != null && p.code.equalsIgnoreCase(code.trim()))
				return p;
		return null;
	}

	Object deliveryTime(Address a) {
		if (a == null)
			return status(0, "Adres bulunamadı.");
		if (a.isDisabled)
			return status(0, a.disabledMessage);
		JsonArray days = new JsonArray();
		for (JsonElement day : data.DeliveryDays) {
			JsonArray hours = new JsonArray();
			for (JsonElement h : data.DeliveryHours) {
				JsonObject hour = h.getAsJsonObject().deepCopy();
				hour.addProperty("day", i(day, "day"));
				hour.addProperty("txt", s(day, "txt"));
				hours.add(hour);
			}
			days.add(hours);
		}
		JsonObject delivery = data.Delivery.deepCopy();
		delivery.add("dayHours", days);
		return o("Status", 1, "Message", "", "Delivery", delivery);
	}

	/**
	 * The delivery price of a chosen time (Models.DeliveryTimeInfo: Type 2 one-hour, 1 any time on a
	 * day, 0 a given hour), or -1 when the shop does not offer that time.
	 */
	int deliveryPrice(JsonObject t) {
		JsonObject oneHour = data.Delivery.getAsJsonObject("OneHourDelivery");
		if (i(t, "Type") == 2)
			return i(oneHour, "available") != 0 ? i(oneHour, "price") : -1;
		long day;
		try {
			day = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(i(t, "Year"), i(t, "Month"), i(t, "Day")));
		} catch (DateTimeException e) {
			return -1;
		}
		if (i(t, "Type") == 1) {
			for (JsonElement e : data.Delivery.getAsJsonArray("allDay"))
				if (i(e, "day") == day)
					return i(e, "price");
		} else if (i(t, "Type") == 0 && find(data.DeliveryDays, "day", (int) day) != null) {
			String hour = String.format("%02d:%02d", i(t, "Hour"), i(t, "Minute"));
			for (JsonElement h : data.DeliveryHours)
				if (s(h, "hour").equals(hour))
					return i(h, "price");
		}
		return -1;
	}

	/**
	 * Places the order of the user's stored basket. The amount shown to the user must equal the
	 * basket total plus the chosen time's delivery price; payment is at the door, from the credit
	 * balance (Type 71) or by card through the payment gateway (Type 67).
	 */
	Object finalizeCheckout(User u, JsonObject d) {
		Address a = address(u, i(d, "SelectedAdressID"));
		if (a == null || address(u, i(d, "SelectedBillAddressID")) == null)
			return status(0, "Lütfen teslimat ve fatura adresinizi seçiniz.");
		if (a.isDisabled)
			return status(0, a.disabledMessage);
		if (u.Basket.isEmpty())
			return status(0, "Sepetinizde ürün bulunmamaktadır.");
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (Line l : u.Basket) {
			Info f = product(l.ID).Info;
			counts.put(l.ID, (counts.containsKey(l.ID) ? counts.get(l.ID) : 0) + l.count);
			if (f.StockControl == 1 && counts.get(l.ID) > f.UnitStock)
				return status(0, "Şu an için \"" + f.Name + "\" ürününden " + f.UnitStock + " adet satın alınabilir.");
		}
		int total = basket(u.Basket, promo(s(d, "code")), null).get("totalprice").getAsInt();
		int min = i(data.Delivery, "MinOrderValue");
		if (total < min)
			return status(0, "Seçtiğiniz adres için minimum gönderim tutarı " + tl(min) + "'dir.");
		int deliveryPrice = deliveryPrice(d.getAsJsonObject("DeliveryTime"));
		if (deliveryPrice < 0)
			return status(0, "Lütfen geçerli bir teslimat zamanı seçiniz.");
		int amount = total + deliveryPrice;
		if (i(d, "KurusThatIsShowedToUser") != amount)
			return status(0, "Sepet tutarınız değişti. Lütfen sepetinizi kontrol ediniz.");
		JsonObject payment = d.getAsJsonObject("PaymentType");
		int type = i(payment, "Type");
		int credit = 0;
		if (type == CREDIT_PAYMENT) {
			if (u.Balance < amount)
				return status(0, "Yeterli Online Krediniz bulunmamaktadır!");
			credit = amount;
		} else if (type == CARD_PAYMENT) {
			if (!ShopServer.chargeCard(payment.getAsJsonObject("CardInfo")))
				return status(0, "Kredi kartı ödemeniz bankanız tarafından onaylanmadı.");
		} else if (!DOOR_PAYMENT.equals(s(find(data.Payments, "PaymentId", type), "PaymentTypeFile"))) {
			return status(0, "Geçersiz ödeme tipi.");
		}
		u.Balance -= credit;
		Order r = new Order();
		r.OrderId = nextOrderId++;
		r.Date = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
		r.orderStatusText = "Hazırlanıyor";
		r.canCancel = 1;
		r.ServiceCostKurus = amount;
		r.CreditKurus = credit;
		r.Lines = u.Basket;
		u.Orders.add(r);
		moveStock(r, -1);
		u.Basket = new ArrayList<Line>();
		u.Code = null;
		return o("Status", 1, "orderId", r.OrderId, "Message", "Siparişiniz alınmıştır. Sipariş numaranız: " + r.OrderId);
	}

	// Only an order that is still being prepared can be cancelled; credit and stock go back.
	Object cancelOrder(User u, int id) {
		Order r = order(u, id);
		if (r == null)
			return status(0, "Sipariş bulunamadı.");
		if (r.canCancel != 1)
			return status(0, "Bu sipariş artık iptal edilemez.");
		r.canCancel = 0;
		r.orderStatusText = "İptal Edildi";
		u.Balance += r.CreditKurus;
		moveStock(r, 1);
		return status(1, "Siparişiniz iptal edildi.");
	}

	void moveStock(Order r, int sign) {
		for (Line l : r.Lines) {
			Product p = product(l.ID);
			if (p.Info.StockControl == 1)
				p.Info.UnitStock += sign * l.count;
			p.Sold -= sign * l.count;
		}
	}

	Order order(User u, int id) {
		for (Order r : u.Orders)
			if (r.OrderId == id)
				return r;
		return null;
	}

	// ---- catalogue

	Object writeComment(User u, JsonObject d) {
		String text = s(d, "CommentText").trim();
		Product p = product(i(d, "productId"));
		if (text.isEmpty() || p == null)
			return status(0, "Lütfen yorumunuzu yazınız.");
		Comment c = new Comment();
		c.CommentDate = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		String name = u.details.CustomerName;
		c.CustomerName = name.isEmpty() ? u.details.CustomerMail.replaceAll("@.*", "")
				: u.details.CustomerSurname.isEmpty() ? name : name + " " + u.details.CustomerSurname.charAt(0) + ".";
		c.CommentText = text;
		c.UserID = u.UserID;
		p.Detail.comments.add(0, c);
		return status(1, "Yorumunuz için teşekkür ederiz.");
	}

	/**
	 * One page (FromIndex to ToIndex) of products whose name contains keyword or whose category is
	 * in categories (null: any), sorted by listSorting: 1 best-selling, 2 price up, 3 price down,
	 * 4 name.
	 */
	Object productList(JsonObject d, String keyword, Set<Integer> categories) {
		List<Product> list = new ArrayList<Product>();
		for (Product p : data.Products)
			if ((keyword == null || lower(p.Info.Name).contains(lower(keyword.trim()))) && (categories == null || categories.contains(p.Category)))
				list.add(p);
		final int sorting = i(d, "listSorting");
		final Collator collator = Collator.getInstance(TR);
		Collections.sort(list, new Comparator<Product>() {
			@Override
			public int compare(Product a, Product b) {
				switch (sorting) {
				case 2: return a.Info.UnitPrice - b.Info.UnitPrice;
				case 3: return b.Info.UnitPrice - a.Info.UnitPrice;
				case 4: return collator.compare(a.Info.Name, b.Info.Name);
				default: return b.Sold - a.Sold;
				}
			}
		});
		JsonArray products = new JsonArray();
		for (int k = Math.max(0, i(d, "FromIndex")); k < Math.min(list.size(), i(d, "ToIndex")); k++)
			products.add(gson.toJsonTree(list.get(k).Info));
		return o("Products", products);
	}

	JsonObject category(JsonObject c, int id) {
		if (i(c, "ID") == id)
			return c;
		for (int k = 0; c.has("Children") && k < c.getAsJsonArray("Children").size(); k++) {
			JsonObject found = category(c.getAsJsonArray("Children").get(k).getAsJsonObject(), id);
			if (found != null)
				return found;
		}
		return null;
	}

	// Adds the ids of c and of all categories below it.
	void collect(JsonObject c, Set<Integer> ids) {
		if (c == null)
			return;
		ids.add(i(c, "ID"));
		if (c.has("Children"))
			for (JsonElement child : c.getAsJsonArray("Children"))
				collect(child.getAsJsonObject(), ids);
	}

	Product product(int id) {
		for (Product p : data.Products)
			if (p.Info.ID == id)
				return p;
		return null;
	}

	// The delivery district nearest to the given point.
	Object location(double lng, double lat) {
		JsonObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (JsonElement e : where(data.Districts, "Delivery", 1)) {
			JsonObject dist = e.getAsJsonObject();
			double dx = dist.get("Lng").getAsDouble() - lng, dy = dist.get("Lat").getAsDouble() - lat;
			if (dx * dx + dy * dy < bestDistance) {
				bestDistance = dx * dx + dy * dy;
				best = dist;
			}
		}
		JsonObject town = find(data.Towns, "TownId", i(best, "DistrictTownID"));
		return o("LOCATION", o("CITY", i(town, "CityId"), "TOWN", i(town, "TownId"), "DISTRICT", i(best, "DistrictID")));
	}

	// ---- small helpers

	JsonObject o(Object... keysAndValues) {
		JsonObject obj = new JsonObject();
		for (int k = 0; k < keysAndValues.length; k += 2)
			obj.add((String) keysAndValues[k], gson.toJsonTree(keysAndValues[k + 1]));
		return obj;
	}

	JsonObject status(int status, String message) {
		return o("Status", status, "Message", message);
	}

	static String s(JsonElement obj, String key) {
		JsonElement e = obj == null ? null : obj.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static int i(JsonElement obj, String key) {
		JsonElement e = obj == null ? null : obj.getAsJsonObject().get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static int num(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static JsonObject find(JsonArray list, String key, int value) {
		for (JsonElement e : list)
			if (i(e, key) == value)
				return e.getAsJsonObject();
		return null;
	}

	static JsonArray where(JsonArray list, String key, int value) {
		JsonArray found = new JsonArray();
		for (JsonElement e : list)
			if (i(e, key) == value)
				found.add(e);
		return found;
	}

	static String lower(String text) {
		return text.toLowerCase(TR);
	}

	// Kuruş as the app shows money, e.g. 2000 -> "20.00TL".
	static String tl(int kurus) {
		return kurus / 100 + "." + String.format("%02d", kurus % 100) + "TL";
	}
}
