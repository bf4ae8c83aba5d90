"""Stand-in for the maker's server: Sadidli, a user's automatic top-up requests and the top-ups made for them.

Data: stubs/seed/sadidli.json ("sadidli_requests" by id, "sadidli_ops" by item_id; both owned by client_id).
"""
import common

FIELDS = ("id", "mobile", "balance", "amount", "date_created")


def find(db, user, params):
    return next((r for r in common.own(db, user, "sadidli_requests") if r["id"] == params.get("id")), None)


def row(req):
    return {k: req[k] for k in FIELDS}


def get_data(db, user, params, files):
    action = params.get("action")
    if action == "getdatareq":
        return common.answer([row(r) for r in common.own(db, user, "sadidli_requests")], success="ok")
    if action == "getopsadidli":
        ops = sorted(common.own(db, user, "sadidli_ops"), key=lambda o: o["date_created"], reverse=True)
        return common.answer([{k: v for k, v in o.items() if k != "client_id"} for o in ops], success="ok")
    if action == "delreq":
        req = find(db, user, params)
        if req is None:
            return common.answer(error="الطلب غير موجود")
        db["sadidli_requests"].remove(req)
        return common.answer(success="تم حذف الطلب")
    if action not in ("addreq", "updatereq"):
        return common.answer(error="طلب غير معروف")
    values = {k: params.get(k, "").strip() for k in ("mobile", "balance", "amount")}
    if "" in values.values():
        return common.answer(error="اكمل بيانات الطلب")
    if action == "updatereq":
        req = find(db, user, params)
        if req is None:
            return common.answer(error="الطلب غير موجود")
        req.update(values)
        return common.answer([row(req)], success="تم حفظ التعديل")
    req = dict(values, id=common.next_id(db, "sadidli_requests"), client_id=user["client_id"],
               date_created=common.now())
    db["sadidli_requests"].append(req)
    return common.answer([row(req)], success="تمت اضافة الطلب")


ROUTES = {"android/getDataSadidli": get_data}
