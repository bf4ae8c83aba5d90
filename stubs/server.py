"""Stand-in for the maker's server: a small HTTP server on localhost that answers the app's requests.

Run: python3 stubs/server.py [port]   (default port 8765, bound to 127.0.0.1 only)
Routes come from every stubs/routes_*.py (ROUTES = {"android/x": handler}); data from stubs/seed/*.json.
"""
import email.parser
import email.policy
import glob
import importlib
import json
import mimetypes
import os
import sys
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
import common  # noqa: E402


def load_db():
    db = {}
    for path in sorted(glob.glob(os.path.join(HERE, "seed", "*.json"))):
        with open(path, encoding="utf-8") as f:
            db.update(json.load(f))
    return db


def login(db, user, params, files):
    for u in db.get("users", []):
        if u["un"] == params.get("un") and u["up"] == params.get("up"):
            keys = ("client_id", "client_name", "token", "istrader", "path_img")
            return common.answer([{k: u[k] for k in keys}], success="تم تسجيل الدخول بنجاح")
    return {"success": "", "error": "اسم المستخدم أو كلمة المرور غير صحيحة"}


def load_routes():
    routes = {"android/login": login}
    for path in sorted(glob.glob(os.path.join(HERE, "routes_*.py"))):
        routes.update(importlib.import_module(os.path.basename(path)[:-3]).ROUTES)
    return routes


DB = load_db()
ROUTES = load_routes()
LOCK = threading.Lock()


def parse_body(content_type, body):
    """Form fields as a dict of str and files as a list of (filename, bytes)."""
    if content_type.startswith("multipart/form-data"):
        head = ("Content-Type: %s\r\n\r\n" % content_type).encode()
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head + body)
        params, files = {}, []
        for part in msg.iter_parts():
            data = part.get_payload(decode=True) or b""
            if part.get_filename() is not None:
                files.append((part.get_filename(), data))
            else:
                name = part.get_param("name", header="content-disposition")
                params[name] = data.decode(part.get_content_charset() or "utf-8")
        return params, files
    pairs = urllib.parse.parse_qsl(body.decode("utf-8"), keep_blank_values=True)
    return dict(pairs), []


class Handler(BaseHTTPRequestHandler):
    def send(self, status, content_type, data):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def reply(self, result, status=200):
        if isinstance(result, tuple):
            self.send(status, result[0], result[1])
        else:
            data = json.dumps(result, ensure_ascii=False).encode("utf-8")
            self.send(status, "application/json; charset=utf-8", data)

    def run(self, path, user, params, files):
        handler = ROUTES.get(path)
        if handler is None:
            return self.reply(common.answer(error="not found: " + path), 404)
        try:
            with LOCK:
                result = handler(DB, user, params, files)
        except Exception as e:  # a fault in a route answers 500, the server keeps running
            self.log_error("route %s failed: %r", path, e)
            return self.reply(common.answer(error="server error"), 500)
        self.reply(result)

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        path = urllib.parse.unquote(url.path).strip("/")
        if path == "":
            return self.reply({"ok": True})
        if path.startswith("uploads/"):
            file = os.path.join(common.UPLOADS, os.path.basename(path))
            if not os.path.isfile(file):
                return self.reply(common.answer(error="not found: " + path), 404)
            with open(file, "rb") as f:
                kind = mimetypes.guess_type(file)[0] or "application/octet-stream"
                return self.send(200, kind, f.read())
        if not path.startswith("App/"):  # the android/ paths are POSTs with a session
            return self.reply(common.answer(error="not found: " + path), 404)
        self.run(path, None, dict(urllib.parse.parse_qsl(url.query, keep_blank_values=True)), [])

    def do_POST(self):
        path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path).strip("/")
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        params, files = parse_body(self.headers.get("Content-Type", ""), body)
        user = None
        if path != "android/login" and path in ROUTES:
            user = common.find_user(DB, params.get("client_id"), params.get("token"))
            if user is None:
                return self.reply(common.bad_session())
        self.run(path, user, params, files)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    os.makedirs(common.UPLOADS, exist_ok=True)
    print("stub server on http://localhost:%d/" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
