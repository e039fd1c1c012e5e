#!/usr/bin/env python3
"""Stand-in for the app's news server (AppController.serverUrl), for runs and tests on this machine.

Serves POST <base>/v1/NAME with a form body, as WebService sends it, and answers JSON computed from
the request, the users registered since it started (kept in memory) and news_data.json beside it.
Usage: news_server.py PORT   (listens on 127.0.0.1)
"""
import json
import os
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'news_data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
USERS = []  # dicts: name, mobile, email, pincode, password, apiKey, gcmId, versionCode
PAGE = 10


def title_of(items, item_id):
    return next(i['title'] for i in items if i['id'] == item_id)


def listed(news):
    return [{'id': n['id'], 'heading': n['heading'], 'description': n['short'], 'postedOn': n['postedOn'],
             'category': title_of(DATA['categories'], n['category']),
             'language': title_of(DATA['languages'], n['language'])} for n in news]


def ids(text):
    return {int(i) for i in text.split(',') if i.strip().isdigit()}


def newest_first(news):
    return sorted(news, key=lambda n: n['postedOn'], reverse=True)


def find_user(username):
    return next((u for u in USERS if username in (u['mobile'], u['email'])), None)


def register(p, user):
    missing = [k for k in ('name', 'mobile', 'email', 'pincode', 'password') if not p.get(k)]
    if missing:
        return {'error': True, 'message': 'Missing: ' + ', '.join(missing)}
    if find_user(p['mobile']) or find_user(p['email']):
        return {'error': True, 'message': 'This mobile number or email is already registered'}
    new_user = {k: p[k] for k in ('name', 'mobile', 'email', 'pincode', 'password')}
    new_user['apiKey'] = secrets.token_hex(16)
    USERS.append(new_user)
    return {'error': False, 'message': 'Registered', 'apiKey': new_user['apiKey']}


def login(p, user):
    found = find_user(p.get('username', ''))
    if not found or found['password'] != p.get('password'):
        return {'error': True, 'message': 'Wrong mobile / email or password'}
    return {'error': False, 'apiKey': found['apiKey'], 'email': found['email'], 'mobile': found['mobile'],
            'name': found['name'], 'isVerified': 'no'}


def forgot_password(p, user):
    found = find_user(p.get('mobile', ''))
    if not found:
        return {'error': True, 'message': 'No user with this mobile / email'}
    return {'error': False, 'message': 'A link to reset the password was sent to ' + found['email']}


def get_news(p, user):
    languages, categories = ids(p.get('languages', '')), ids(p.get('categories', ''))
    offset = int(p.get('offset') or 0)
    news = [n for n in DATA['news'] if n['language'] in languages and n['category'] in categories]
    return {'error': False, 'news': listed(newest_first(news)[offset:offset + PAGE])}


def search(p, user):
    term, kind = p.get('term', '').strip().lower(), p.get('type', '')
    if kind == 'category':
        news = [n for n in DATA['news'] if title_of(DATA['categories'], n['category']).lower() == term]
    else:
        tags = {t['id'] for t in DATA['tags'] if t['title'].lower() == term}
        news = [n for n in DATA['news'] if tags & set(n['tags']) or (term and term in n['heading'].lower())]
    return {'error': False, 'news': listed(newest_first(news))}


def get_description(p, user):
    news = [n for n in DATA['news'] if str(n['id']) == p.get('id')]
    if not news:
        return {'error': True, 'message': 'No such news'}
    return {'error': False, 'data': [{'id': news[0]['id'], 'description': news[0]['full']}]}


def store(key):
    def handler(p, user):
        if not p.get(key):
            return {'error': True, 'message': 'Missing: ' + key}
        user[key] = p[key]
        return {'error': False, 'message': key + ' stored'}
    return handler


def check_for_update(p, user):
    update = p.get('versionCode') != DATA['latestVersion']
    message = 'Version ' + DATA['latestVersion'] + ' is available' if update else 'You have the latest version'
    return {'error': False, 'update': update, 'message': message}


# name -> (handler, whether a known apiKey is required)
CALLS = {
    'register': (register, False),
    'login': (login, False),
    'forgotPassword': (forgot_password, False),
    'checkForUpdate': (check_for_update, False),
    'getLanguages': (lambda p, u: {'error': False, 'language': DATA['languages']}, True),
    'getCategories': (lambda p, u: {'error': False, 'category': DATA['categories']}, True),
    'getTags': (lambda p, u: {'error': False, 'tag': DATA['tags']}, True),
    'getNews': (get_news, True),
    'search': (search, True),
    'getDescription': (get_description, True),
    'updateGcm': (store('gcmId'), True),
    'updateUserVersionCode': (store('versionCode'), True),
}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        params = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
        name = self.path.rstrip('/').rsplit('/', 1)[-1]
        if not self.path.rstrip('/').endswith('/v1/' + name) or name not in CALLS:
            return self.reply(404, {'error': True, 'message': 'Not found'})
        handler, needs_key = CALLS[name]
        key = self.headers.get('Authorization')
        user = next((u for u in USERS if key and u['apiKey'] == key), None)
        if needs_key and user is None:
            return self.reply(401, {'error': True, 'message': 'Unauthorized'})
        self.reply(200, handler(params, user))

    def reply(self, status, obj):
        data = json.dumps(obj).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    print('news server on 127.0.0.1:%d' % server.server_port, flush=True)
    server.serve_forever()
