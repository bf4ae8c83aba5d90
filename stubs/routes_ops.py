"""Stand-in for the maker's server: the online operations of a user, their messages and the signed print page.

Data: stubs/seed/ops.json ("operations" keyed by opitem_id and owned by opitem_client, "op_messages" by msg_id;
"ops_generated" asks for `count` more operations made once from a template, ids from first_id, so that a
user has plenty to delete).
"""
import hashlib
import html

import common

# every field the app reads of an operation; the seed holds only the filled ones
FIELDS = ("opitem_id", "opitem_operation_id", "operation_name", "opitem_typeoperation", "opitem_name",
          "opitem_number_sim", "opitem_number_reg", "opitem_date_issue", "opitem_date_bd", "opitem_tel",
          "opitem_typetarif", "opitem_isDone", "opitem_isSeen", "opitem_runningbyuser", "opitem_price",
          "opitem_anothersum", "opitem_notes", "opitem_reason", "opitem_path_img", "opitem_date_posted",
          "opitem_date_done", "opitem_client_id", "opitem_sender", "opitem_receiver", "opitem_address",
          "opitem_transno", "opitem_transname", "opitem_amount")
LABELS = (("opitem_id", "رقم العملية"), ("operation_name", "نوع العملية"), ("opitem_name", "الزبون"),
          ("opitem_tel", "رقم التلفون"), ("opitem_price", "السعر"), ("opitem_anothersum", "المبلغ الاضافي"),
          ("opitem_date_posted", "تأريخ التقديم"))


def make_ops(db):
    for g in db.pop("ops_generated", []):
        for i in range(g["count"]):
            t = g["template"]
            db["operations"].append(dict(t, opitem_id=str(int(g["first_id"]) + i), opitem_name="%s %d" % (
                t["opitem_name"], i + 1), opitem_price=str(int(t["opitem_price"]) + 10 * i)))


def user_ops(db, user):
    make_ops(db)
    return [o for o in db["operations"] if o["opitem_client"] == user["client_id"]]


def find_op(db, user, opitem_id):
    return next((o for o in user_ops(db, user) if o["opitem_id"] == opitem_id), None)


def row(op):
    return {k: op.get(k, "") for k in FIELDS}


def get_data(db, user, params, files):
    if params.get("loaddetail") == "1":
        op = find_op(db, user, params.get("opitem_id"))
        if op is None:
            return common.answer(error="العملية غير موجودة")
        return common.answer([row(op)], success="ok")
    ops = sorted(user_ops(db, user), key=lambda o: int(o["opitem_id"]), reverse=True)
    return common.answer([row(o) for o in ops], success="ok")


def delete(db, user, params, files):
    op = find_op(db, user, params.get("opitem_id"))
    if op is None:
        return common.answer(error="العملية غير موجودة")
    db["operations"].remove(op)
    db["op_messages"] = [m for m in db["op_messages"] if m["msg_opitem_id"] != op["opitem_id"]]
    return common.answer(success="تم حذف العملية")


def get_msgs(db, user, params, files):
    if find_op(db, user, params.get("opitem_id")) is None:
        return common.answer(error="العملية غير موجودة")
    msgs = [m for m in db["op_messages"] if m["msg_opitem_id"] == params["opitem_id"]]
    return common.answer(sorted(msgs, key=lambda m: int(m["msg_id"])), success="ok")


def send_msg(db, user, params, files):
    text = params.get("msg_text", "").strip()
    if find_op(db, user, params.get("opitem_id")) is None or not text:
        return common.answer(error="تعذر ارسال الرسالة")
    msg = {"msg_id": common.next_id(db, "op_messages", "msg_id"), "msg_opitem_id": params["opitem_id"],
           "msg_from": user["client_id"], "type": "c_" + user["client_id"], "msg_text": text,
           "msg_date_posted": common.now(), "isseen": "0"}
    db["op_messages"].append(msg)
    return common.answer([msg], success="تم ارسال الرسالة")


def del_msg(db, user, params, files):
    ids = {o["opitem_id"] for o in user_ops(db, user)}
    msg = next((m for m in db["op_messages"]
                if m["msg_id"] == params.get("msg_id") and m["msg_opitem_id"] in ids), None)
    if msg is None:
        return common.answer(error="الرسالة غير موجودة")
    db["op_messages"].remove(msg)
    return common.answer(success="تم حذف الرسالة")


def print_sends(db, user, params, files):
    """GET App/printsends?cid&token&key&id: token must be md5(key + the user's token + id) in hex."""
    user = next((u for u in db["users"] if u["client_id"] == params.get("cid")), None)
    op = user and find_op(db, user, params.get("id"))
    if op is None or params.get("token") != hashlib.md5(
            (params.get("key", "") + user["token"] + op["opitem_id"]).encode()).hexdigest():
        return common.answer(error="رابط الطباعة غير صالح")
    cells = "".join("<tr><th>%s</th><td>%s</td></tr>" % (label, html.escape(op.get(k, "")))
                    for k, label in LABELS if op.get(k, "") not in ("", "0"))
    page = '<html dir="rtl"><meta charset="utf-8"><body><h3>%s</h3><table>%s</table></body></html>' % (
        html.escape(user["client_name"]), cells)
    return "text/html; charset=utf-8", page.encode("utf-8")


ROUTES = {"android/getData": get_data, "android/delete": delete, "android/getMsgs": get_msgs,
          "android/sendMsg": send_msg, "android/delMsg": del_msg, "App/printsends": print_sends}
