"""Stand-in for the SOAP log service that RequestUrlUtil.addLog pushes each visit to, which can't be had here.

Takes the SOAP request that Axis2 sends (LOG_SERVICE_ADDRESS in InitParam.properties), records the log it
carries (userId, clientIp, moduleName, pageUrl, operTime, operDetail) as one JSON line on its output, and
answers with an empty SOAP response.
Usage: python3 log_service.py [port]   (18082 by default)
"""
import json
import sys
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

FIELDS = ("userId", "clientIp", "moduleName", "pageUrl", "operTime", "operDetail")


def local(tag):
    return tag.rsplit("}", 1)[-1]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def read_body(self):
        if "chunked" not in self.headers.get("Transfer-Encoding", ""):
            return self.rfile.read(int(self.headers.get("Content-Length", 0)))
        body = b""
        while True:
            size = int(self.rfile.readline().split(b";")[0], 16)
            if size == 0:
                while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                    pass
                return body
            body += self.rfile.read(size)
            self.rfile.readline()

    def do_POST(self):
        envelope = ET.fromstring(self.read_body())
        for log in envelope.iter():
            if local(log.tag) == "log":
                values = {local(e.tag): e.text for e in log}
                print(json.dumps({k: values.get(k) for k in FIELDS}, ensure_ascii=False), flush=True)
        namespace = envelope.tag[1:].split("}")[0]
        reply = ('<soapenv:Envelope xmlns:soapenv="%s"><soapenv:Body/></soapenv:Envelope>' % namespace).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", self.headers.get("Content-Type", "text/xml").split(";")[0] + "; charset=UTF-8")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18082
    server = ThreadingHTTPServer(("localhost", port), Handler)
    print("log service stand-in listening on port %d" % port, flush=True)
    server.serve_forever()
