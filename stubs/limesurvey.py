#!/usr/bin/env python3
# Stand-in for LimeSurvey's JSON-RPC service, in memory. Usage: limesurvey.py PORT
import base64, json, secrets, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

users = {'admin': {'uid': 1, 'password': 'password'}}
keys = {}
surveys = {}


def add_survey(uid, sid, *details):
    sid = sid if sid and sid not in surveys else max(surveys, default=100000) + 1
    surveys[sid] = {'owner_id': uid, 'details': details}
    return sid


def import_survey(uid, data, *details):
    return add_survey(uid, 0, base64.b64decode(data), *details)


def set_survey_properties(uid, sid, properties):
    if sid not in surveys:
        return {'status': 'Error: Invalid survey ID'}
    surveys[sid].update(properties)
    return {name: True for name in properties}


def list_users(uid):
    return [{'uid': user['uid'], 'users_name': name} for name, user in users.items()]


def add_user(uid, name, password, full_name, email):
    users[name] = {'uid': len(users) + 1, 'password': password, 'details': (full_name, email)}
    return len(users)


def answer(method, key, *params):
    if method == 'get_session_key':
        if users.get(key, {}).get('password') != params[0]:
            return {'status': 'Invalid user name or password'}
        new_key = secrets.token_hex(16)
        keys[new_key] = users[key]['uid']
        return new_key
    if method == 'release_session_key':
        keys.pop(key, None)
        return 'OK'
    if key not in keys:
        return {'status': 'Invalid session key'}
    return globals()[method](keys[key], *params)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        request = json.loads(self.rfile.read(int(self.headers['Content-Length'])))
        body = {'id': request['id'], 'result': answer(request['method'], *request['params']), 'error': None}
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(body).encode())


server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
print(server.server_port, flush=True)
server.serve_forever()
