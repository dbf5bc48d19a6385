"""Stand-in for the OC manager REST server, which can't be had here.

Answers the four GET paths that org.bi.webbace.util.restful.RestfulUtil calls, from the tenants,
users and service instances in oc_manager.json beside this file, each found by the ids in the path:
  /ocmanager/v1/api/user/id/{staffId}/tenants
  /ocmanager/v1/api/tenant/{tenantId}/service/instances
  /ocmanager/v1/api/tenant/{tenantId}/service/instances/{instanceName}/access/info
  /ocmanager/v1/api/tenant/{tenantId}/users
Usage: python3 oc_manager.py [port]   (18081 by default, as CITIC_OC_REST_URL in InitParam.properties)
"""
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "oc_manager.json"), encoding="utf-8") as f:
    DATA = json.load(f)
TENANTS = {t["tenantId"]: t for t in DATA["tenants"]}
USER_NAMES = {u["userId"]: u["userName"] for u in DATA["users"]}
API = "/ocmanager/v1/api"


def answer(path):
    m = re.fullmatch(API + r"/user/id/([^/]+)/tenants", path)
    if m:
        return [{"tenantId": t["tenantId"], "tenantName": t["tenantName"], "roleId": member["roleId"]}
                for t in DATA["tenants"] for member in t["members"] if member["userId"] == m.group(1)]
    m = re.fullmatch(API + r"/tenant/([^/]+)/(users|service/instances)(?:/([^/]+)/access/info)?", path)
    if not m or m.group(1) not in TENANTS or (m.group(3) and m.group(2) == "users"):
        return None
    tenant = TENANTS[m.group(1)]
    if m.group(2) == "users":
        return [{"userId": member["userId"], "userName": USER_NAMES[member["userId"]], "roleId": member["roleId"]}
                for member in tenant["members"]]
    if m.group(3) is None:
        return [{"tenantId": tenant["tenantId"], "instanceName": i["instanceName"]} for i in tenant["instances"]]
    return next((i["accessInfo"] for i in tenant["instances"] if i["instanceName"] == m.group(3)), None)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        result = answer(unquote(urlsplit(self.path).path))
        body = json.dumps(result if result is not None else {"message": "not found"}, ensure_ascii=False).encode("utf-8")
        self.send_response(200 if result is not None else 404)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18081
    server = ThreadingHTTPServer(("localhost", port), Handler)
    print("OC manager stand-in listening on port %d" % port, flush=True)
    server.serve_forever()
