"""Stand-in for the maker's server: the home screen's figures, ads, slides and the lists the app caches.

Data: stubs/seed/home.json ("home_figures" by client_id, "home_ads" by ad_id (client_id "" = every user),
"home_slides", "home_lists" by path, "home_cid_status" by client_id); the done operations of
stubs/seed/ops.json count as the user's collections.
"""
import os
import struct
import zlib

import common


def num(value):
    return int(value or 0)


def report_cuts(db, user, params, files):
    fig = db["home_figures"].get(user["client_id"], {})
    done = [o for o in db.get("operations", []) if o["opitem_client"] == user["client_id"] and o["opitem_isDone"] == "1"]
    allops = sum(num(o.get("opitem_price")) + num(o.get("opitem_anothersum")) for o in done)
    sim, transfers = num(fig.get("pricesim")), num(fig.get("dailymustyou"))
    return common.answer(success="ok", balance=fig.get("balance", "0"), priceallops=str(allops),
                         pricesim=str(sim), dailymustyou=str(transfers), summust=str(allops + sim + transfers),
                         sumtoyou=fig.get("sumtoyou", "0"), hasala=fig.get("hasala", "0"),
                         uploaded_key=fig.get("uploaded_key", ""))


def ads(db, user, params, files):
    mine = [a for a in db["home_ads"] if a["client_id"] in ("", user["client_id"])]
    return common.answer([{k: v for k, v in a.items() if k != "client_id"}
                          for a in sorted(mine, key=lambda a: int(a["ad_id"]))], success="ok")


def slides(db, user, params, files):
    return common.answer(db["home_slides"], success="ok")


def chatx(db, user, params, files):
    if params.get("action") != "updatecidstatus":
        return common.answer(error="unknown action")
    db["home_cid_status"][user["client_id"]] = common.now()
    return common.answer(success="ok")


def rows(db, user, name, params):
    """The list's rows that belong to the user (when they name a client_id) and match the filters given."""
    out = []
    for r in db["home_lists"][name]:
        if r.get("client_id", user["client_id"]) != user["client_id"]:
            continue
        if all(params.get(k, "") in ("", r.get(k)) for k in ("service_id", "wifinetwork")):
            out.append(r)
    return common.answer(out, success="ok")


def bank_mngr(db, user, params, files):
    lists = {"getbanksrvs": "bankServices", "getbankunits": "bankUnits"}
    if params.get("action") not in lists:
        return common.answer(error="unknown action")
    return rows(db, user, lists[params["action"]], params)


def list_route(name):
    return lambda db, user, params, files: rows(db, user, name, params)


def placeholder_png(path, rgb):
    """A small one-colour PNG: the slides' placeholder pictures."""
    width, height = 64, 32
    raw = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


os.makedirs(common.UPLOADS, exist_ok=True)
for i, colour in enumerate([(21, 101, 192), (255, 143, 0), (67, 160, 71)], 1):
    if not os.path.isfile(os.path.join(common.UPLOADS, "home_slide%d.png" % i)):
        placeholder_png(os.path.join(common.UPLOADS, "home_slide%d.png" % i), colour)

LISTS = ("getMobileOffers", "getOpsGroup", "getOps", "getAdslwLiner", "getSabaOffers", "getPlaces",
         "getWhyUnits", "getWifiNetworks", "getWifiUnits", "getCurrency", "getTransport", "getTransfers",
         "getCity", "getMtnUnits", "getMtnOffers", "getSabaUnits", "getMobileUnits", "getMeCids",
         "getAdenNetUnits", "getSbaYOffers")
ROUTES = {"android/" + name: list_route(name) for name in LISTS}
ROUTES.update({"android/getreportcuts": report_cuts, "android/getAds": ads, "android/getSlide": slides,
               "android/chatx": chatx, "android/bankMngr": bank_mngr})
