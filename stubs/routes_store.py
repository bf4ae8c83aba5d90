"""Stand-in for the maker's server: the store (categories, products, traders, cart, favourites, votes,
sales and product images).

Data: stubs/seed/store.json ("store_categories" by id and pid, "store_products" owned by client_id
("0" is the administration), "store_traders", and per user by client_id: "store_cart", "store_favs",
"store_votes"; "store_sales" by seller_id and buyer_id). Lists come newest first, a page after `lastid`.
"""
import common
from common import answer

OK = "تم"


def product(db, pid):
    return next((p for p in db["store_products"] if p["id"] == pid), None)


def own_product(db, user, pid):
    p = product(db, pid)
    return p if p is not None and p["client_id"] == user["client_id"] else None


def vote_of(db, trader_id):
    votes = [int(v["vote"]) for v in db["store_votes"] if v["trader_id"] == trader_id]
    return "%.1f" % (sum(votes) / len(votes)) if votes else "0"


def row(db, user, p, **extra):
    """A product as the lists show it: with its trader, the trader's vote, its category and the user's favourite."""
    trader = next((t for t in db["store_traders"] if t["client_id"] == p["client_id"]), None)
    cat = next((c for c in db["store_categories"] if c["id"] == p["cat_id"]), {})
    fav = any(f["client_id"] == user["client_id"] and f["product_id"] == p["id"] for f in db["store_favs"])
    out = dict(p, clientname=trader["name_f"] if trader else "الإدارة", resvote=vote_of(db, p["client_id"]),
               group_name=cat.get("group_name", ""), favcid=user["client_id"] if fav else "0")
    out.update(extra)
    return out


def page(rows, params, size=30):
    rows = sorted(rows, key=lambda r: int(r["id"]), reverse=True)
    last = int(params.get("lastid") or 0)
    return [r for r in rows if last == 0 or int(r["id"]) < last][:size]


def found(p, params):
    text = params.get("txtsearch", "")
    return text in p["product_name"] or text in p.get("description", "")


def products(db, user, params, rows):
    cat = params.get("catid", "")
    rows = [p for p in rows if (cat == "" or p["cat_id"] == cat) and found(p, params)]
    return [row(db, user, p) for p in page(rows, params)]


def get_products(db, user, params, files):
    trader = params.get("traderid", "")
    rows = [p for p in db["store_products"] if p["isactive"] == "1" and trader in ("", p["client_id"])]
    return answer(products(db, user, params, rows), success=OK)


def get_categories(db, user, params, files):
    pid = params.get("pid") or "0"
    subs = [c for c in db["store_categories"] if c["pid"] == pid]
    if subs:
        return answer(subs, success=OK, isproduct="0")
    return answer(get_products(db, user, {"catid": pid}, files)["data"], success=OK, isproduct="1")


def get_my_products(db, user, params, files):
    return answer(products(db, user, params, common.own(db, user, "store_products")), success=OK)


def get_product_info(db, user, params, files):
    p = product(db, params.get("productid"))
    if p is None:
        return answer(error="المنتج غير موجود")
    return answer([row(db, user, p)], success=OK)


def add_product(db, user, params, files):
    """A new product, or (with productid) the user's product updated; uploaded images are added to it."""
    if not any(c["id"] == params.get("catid") for c in db["store_categories"]):
        return answer(error="التصنيف غير موجود")
    p = {"id": common.next_id(db, "store_products"), "client_id": user["client_id"], "path_img": "",
         "date_created": common.now()}
    if params.get("productid"):
        p = own_product(db, user, params["productid"])
        if p is None:
            return answer(error="المنتج غير موجود")
    else:
        db["store_products"].append(p)
    p.update(cat_id=params["catid"], product_name=params.get("name", ""), price=params.get("price", ""),
             qty=params.get("qty", ""), isactive=params.get("status", ""), description=params.get("desc", ""))
    for name, content in files:
        p["path_img"] += "@../" + common.save_upload(name, content)
    return answer(success="تم حفظ المنتج")


def delete_img(db, user, params, files):
    p = own_product(db, user, params.get("productid"))
    path = params.get("path", "")
    if p is None or path not in p["path_img"].split("@"):
        return answer(error="الصورة غير موجودة")
    p["path_img"] = "@".join(x for x in p["path_img"].split("@") if x != path)
    return answer(success="تم حذف الصورة", lintag=params.get("lintag", ""))


def delete_product(db, user, params, files):
    p = own_product(db, user, params.get("productid"))
    if p is None:
        return answer(error="المنتج غير موجود")
    db["store_products"].remove(p)
    for key in ("store_cart", "store_favs"):
        db[key] = [x for x in db[key] if x["product_id"] != p["id"]]
    return answer(success="تم حذف المنتج")


def add_to_cart(db, user, params, files):
    """Adds qty (negative takes away) to the user's line of that product; a line down to 0 goes."""
    p = product(db, params.get("productid"))
    try:
        qty = int(params.get("qty", ""))
    except ValueError:
        qty = 0
    line = next((c for c in common.own(db, user, "store_cart") if c["product_id"] == params.get("productid")), None)
    if p is None or (line is None and qty <= 0):
        return answer(error="حدد المنتج والكمية")
    if line is None:
        line = {"client_id": user["client_id"], "product_id": p["id"], "qty": "0"}
        db["store_cart"].append(line)
    line["qty"] = str(int(line["qty"]) + qty)
    if int(line["qty"]) <= 0:
        db["store_cart"].remove(line)
    return answer(success="تم تحديث السلة")


def delete_from_cart(db, user, params, files):
    line = next((c for c in common.own(db, user, "store_cart") if c["product_id"] == params.get("productid")), None)
    if line is None:
        return answer(error="المنتج ليس في السلة")
    db["store_cart"].remove(line)
    return answer(success="تم حذف المنتج من السلة")


def get_products_cart(db, user, params, files):
    lines = [(product(db, c["product_id"]), c["qty"]) for c in common.own(db, user, "store_cart")]
    total = sum(int(p["price"]) * int(q) for p, q in lines)
    rows = [row(db, user, p, qtycart=q) for p, q in lines if found(p, params)]
    return answer(page(rows, params), success=OK, allsum=str(total))


def paid_cart(db, user, params, files):
    """Records each line of the user's cart as a sale to its trader and empties the cart."""
    lines = common.own(db, user, "store_cart")
    if not lines:
        return answer(error="السلة فارغة")
    total = 0
    for c in lines:
        p = product(db, c["product_id"])
        total += int(p["price"]) * int(c["qty"])
        db["store_sales"].append({"id": common.next_id(db, "store_sales"), "product_id": p["id"],
                                  "product_name": p["product_name"], "price": p["price"], "qty": c["qty"],
                                  "seller_id": p["client_id"], "buyer_id": user["client_id"],
                                  "date_created": common.now(), "address": params.get("address", ""),
                                  "name": params.get("name", ""), "mobile": params.get("mobile", ""),
                                  "paidlater": params.get("paidlater", "")})
        db["store_cart"].remove(c)
    return answer(success="تم تنفيذ الطلب بمبلغ %d YER" % total)


def get_paid_products(db, user, params, files):
    """The user's sales, or with clnt the user's purchases, 50 at a time."""
    who = "buyer_id" if params.get("clnt") else "seller_id"
    rows = [s for s in db["store_sales"] if s[who] == user["client_id"] and found(s, params)]
    rows = [dict(s, sumitem=str(int(s["price"]) * int(s["qty"]))) for s in page(rows, params, 50)]
    return answer(rows, success=OK)


def add_to_fav(db, user, params, files):
    pid, fav = params.get("productid"), params.get("fav")
    mine = [f for f in db["store_favs"] if f["client_id"] == user["client_id"] and f["product_id"] == pid]
    if product(db, pid) is None or fav not in ("done", "undone"):
        return answer(error="المنتج غير موجود")
    if fav == "done" and not mine:
        db["store_favs"].append({"client_id": user["client_id"], "product_id": pid})
    if fav == "undone":
        db["store_favs"] = [f for f in db["store_favs"] if f not in mine]
    return answer(success="تمت الاضافة الى المفضلة" if fav == "done" else "تم الحذف من المفضلة")


def get_fav(db, user, params, files):
    ids = [f["product_id"] for f in db["store_favs"] if f["client_id"] == user["client_id"]]
    rows = [p for p in db["store_products"] if p["id"] in ids]
    return answer(products(db, user, params, rows), success=OK)


def get_traders(db, user, params, files):
    rows = [t for t in db["store_traders"] if params.get("txtsearch", "") in t["name_f"]]
    return answer([dict(t, resvote=vote_of(db, t["client_id"])) for t in page(rows, params)], success=OK)


def vote_trader(db, user, params, files):
    """The user's grade (1 to 5) of the trader, in place of an earlier one; the trader's vote averages them."""
    trader, vote = params.get("traderid", ""), params.get("vote", "")
    if vote not in ("1", "2", "3", "4", "5"):
        return answer(error="درجة التصويت غير صحيحة")
    db["store_votes"] = [v for v in db["store_votes"]
                         if not (v["client_id"] == user["client_id"] and v["trader_id"] == trader)]
    db["store_votes"].append({"client_id": user["client_id"], "trader_id": trader, "vote": vote})
    return answer(success="شكرا لتصويتك، التقييم الآن: " + vote_of(db, trader))


ROUTES = {
    "android/getCategories": get_categories,
    "android/getProducts": get_products,
    "android/getMyProducts": get_my_products,
    "android/getProductInfo": get_product_info,
    "android/addProduct": add_product,
    "android/deleteImg": delete_img,
    "android/deleteProdcut": delete_product,
    "android/addToCart": add_to_cart,
    "android/deleteFromCart": delete_from_cart,
    "android/getProductsCart": get_products_cart,
    "android/paidCart": paid_cart,
    "android/getPaidProducts": get_paid_products,
    "android/addToFav": add_to_fav,
    "android/getFav": get_fav,
    "android/getTraders": get_traders,
    "android/voteTrader": vote_trader,
}
