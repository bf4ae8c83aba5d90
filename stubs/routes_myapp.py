"""Stand-in for the maker's server: "my app", the collections made through a user's own app (android/getitems).

Data: stubs/seed/myapp.json gives, per owner client_id, how many collections to make and from what;
they are made once, in db["myapp_items"], each pointing at one of the owner's operations (refs, as ref_id).
"""
import datetime

import common

PAGE = 40


def make_items(db):
    items = []
    for seed in db["myapp"]:
        first = datetime.datetime.strptime(seed["first_date"], "%Y-%m-%d %H:%M:%S")
        services = list(seed["services"].items())
        for i in range(seed["count"]):
            service_id, service_name = services[i % len(services)]
            mobile = str(int(seed["first_mobile"]) + i)
            amount = 500 * (i % 10 + 1)
            items.append({"id": str(len(items) + 1), "client_id": seed["client_id"],
                          "ref_id": seed["refs"][i % len(seed["refs"])], "service_id": service_id,
                          "service_name": service_name, "mobile": mobile,
                          "item_name": service_name + " " + mobile, "amount": str(amount),
                          "hasala_amount": str(amount // 50), "status": str(i % 3),
                          "user_name": seed["users"][i % len(seed["users"])],
                          "date_created": str(first + datetime.timedelta(hours=18 * i))})
    db["myapp_items"] = items


def get_items(db, user, params, files):
    if "myapp_items" not in db:
        make_items(db)
    last = int(params.get("lastid") or 0)
    tel, df, dt, service = (params.get(k, "") for k in ("tel", "df", "dt", "ksrvc"))
    found = [it for it in db["myapp_items"] if it["client_id"] == user["client_id"]
             and (last == 0 or int(it["id"]) < last) and tel in it["mobile"]
             and (df == "" or it["date_created"][:10] >= df) and (dt == "" or it["date_created"][:10] <= dt)
             and (service == "" or it["service_id"] == service)]
    page = sorted(found, key=lambda it: int(it["id"]), reverse=True)[:PAGE]
    return common.answer([{k: v for k, v in it.items() if k != "client_id"} for it in page],
                         success="ok", code="0", desc="ok")


ROUTES = {"android/getitems": get_items}
