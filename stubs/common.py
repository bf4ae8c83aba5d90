"""Stand-in for the maker's server: helpers shared by server.py and the routes_*.py modules."""
import os
import time

UPLOADS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "uploads")


def answer(data=None, success="", error="", **extra):
    """The JSON answer every route gives: success message, error message, data list, extra keys."""
    out = {"success": success, "error": error, "data": data if data is not None else []}
    out.update(extra)
    return out


def next_id(db, table, key="id"):
    """One more than the highest numeric `key` in db[table], as a string."""
    ids = [int(r[key]) for r in db.get(table, []) if str(r.get(key, "")).isdigit()]
    return str(max(ids, default=0) + 1)


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def own(db, user, table):
    """The rows of db[table] that belong to the user (by client_id)."""
    return [r for r in db[table] if r["client_id"] == user["client_id"]]


def find_user(db, client_id, token):
    """The user whose client_id and token both match, else None."""
    for u in db.get("users", []):
        if client_id and token and u["client_id"] == client_id and u["token"] == token:
            return u
    return None


def bad_session():
    """The answer to a gone session: code 1010, with its message as `error` and as `desc`."""
    message = "انتهت صلاحية الجلسة، سجّل الدخول من جديد"
    return answer(error=message, code="1010", desc=message)


def save_upload(filename, content):
    """Saves an uploaded file under stubs/uploads/ and returns its path relative to the server root."""
    os.makedirs(UPLOADS, exist_ok=True)
    name = "%d_%s" % (time.time_ns(), os.path.basename(filename) or "file")
    with open(os.path.join(UPLOADS, name), "wb") as f:
        f.write(content)
    return "uploads/" + name
