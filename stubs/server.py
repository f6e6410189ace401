#!/usr/bin/env python3
"""Stand-in for the outside servers the app talks to, for tests and local runs (loopback only).

It stands in for:
  - the app's own web service: http://webservice.example/api/<name> (PSetuWSUrl, form-encoded POSTs),
    ArticleGridActivity's https://webservice.example/api/article (https only: the stand-in ends the
    CONNECT tunnel with its own self-signed certificate, <state>/cert.pem, made by openssl at start),
    and the images and the video its replies name (/files/<name>, /stream/<itag>/<video id>.mp4);
  - the ad service: http://webservice-one.example/app/api/getadvertisement and clickuseradvertisement (WSUrl);
  - the article host: http://articles.example/articles/<id>?lang=en|gu|hi and /form/<kind>/<id>, the pages
    that the replies link to;
  - the YouTube stream lookup: http://www.youtube.com/get_video_info?video_id=<id>, which the
    YouTubeExtractor stand-in asks for a video's streams (itags 22, 137, 18);
  - the SMS gateway: sendotp appends the SMS text to <state>/sms_outbox.txt.
Every reply is computed from data.json, the request and the state kept in memory (read marks, counts,
users, OTPs, feedback, ad clicks). The app reaches it either directly (Base_Url pointing here) or as
its JVM http and https proxy (http.proxyHost/http.proxyPort, https.*), so requests may carry an absolute URI.

Usage: python3 stubs/server.py [--port N] [--data stubs/data.json] [--state DIR]
The first line printed is "PORT <n>"; --port 0 (the default) takes a free port on 127.0.0.1.
"""
import argparse
import html
import json
import os
import random
import re
import secrets
import ssl
import subprocess
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
FILES_DIR = os.path.join(HERE, 'files')
WS, ADS, ARTICLES = 'webservice.example', 'webservice-one.example', 'articles.example'
YOUTUBE = ('www.youtube.com', 'youtube.com')
HOSTS = (WS, ADS, ARTICLES) + YOUTUBE
FILES = f'http://{WS}/files'  # getbanner and getcalender: the app adds "/" + name
FILES_SLASH = FILES + '/'     # every other parser appends the name directly
LANGS = {'en': 'eng_', 'gu': 'guj_', 'hi': 'hindi_'}
CAL_LANG = {'en': 'english', 'gu': 'gujrati', 'hi': 'hindi'}
GRID_LANG = {'en': 'English', 'gu': 'Gujarati', 'hi': 'Hindi'}
ITAGS = ('22', '137', '18')
TYPES = {'.png': 'image/png', '.jpg': 'image/jpeg', '.mp4': 'video/mp4'}
# modulecount's module_name (as the app sends it) -> the data list its id belongs to
COUNTED = {'video': 'videos', 'articals': 'articles', 'articles': 'articles', 'gallery': 'gallery',
           'events': 'invitations', 'gharsabha': 'gharsabha'}
YT_ID = re.compile(r'(?:[?&]v=|youtu\.be/)([\w-]+)')


class Fail(Exception):
    """An error reply: {"status": status, "message": message}."""

    def __init__(self, message, status='0'):
        super().__init__(message)
        self.message, self.status = message, status


def ok(data, image_url=FILES_SLASH, **extra):
    reply = {'status': '1'}
    if image_url:
        reply['image_url'] = image_url
    reply.update(extra)
    reply['data'] = data
    return reply


def lv(value, lang):
    """A data field is either {"en":..,"gu":..,"hi":..} or one value for all three languages."""
    return value[lang] if isinstance(value, dict) else value


def tri(item, field, name=None):
    """eng_<name>, guj_<name>, hindi_<name> from item[field]."""
    return {pre + (name or field): lv(item[field], lang) for lang, pre in LANGS.items()}


def article_url(article_id, lang):
    return f'http://{ARTICLES}/articles/{article_id}?lang={lang}'


def links(item):
    """The item's link in each language: its own link, or the page of the article it names."""
    return {lang: item['link'] if 'link' in item else article_url(item['article'], lang) for lang in LANGS}


def form_url(kind, item):
    return f'http://{ARTICLES}/form/{kind}/{item["id"]}' if item.get('feedback_form') else ''


def find(items, item_id, what, status='0'):
    for item in items:
        if item['id'] == item_id:
            return item
    raise Fail(f'{what} not found', status)


class State:
    def __init__(self, data, state_dir):
        self.d = data
        self.outbox = os.path.join(state_dir, 'sms_outbox.txt')
        self.lock = threading.Lock()
        self.reads = set()      # (userId, noti_id) marked by readnotification
        self.counts = {}        # (module_name, id) -> views reported by modulecount
        self.tracking = {}      # module_name -> visits reported by trakingscreen
        self.users = {}         # user_id -> profile dict
        self.tokens = {}        # token -> user_id
        self.otps = {}          # mobile -> code sent and not yet used
        self.verified = set()   # mobiles whose code was accepted and that have not logged in since
        self.feedback = []
        self.clicks = {}        # ad id -> user ids, one per click
        self.noti = {i['noti_id']: i for key in ('modules', 'video_categories', 'videos', 'gharsabha_categories',
                                                  'graphics_categories') for i in data[key]}
        self.video_ids = set()
        for key in ('banners', 'videos', 'gharsabha', 'invitations'):
            for item in data[key]:
                self.video_ids.update(m.group(1) for v in item.values() if isinstance(v, str) for m in YT_ID.finditer(v))

    def is_read(self, user_id, item):
        return '1' if (user_id, item['noti_id']) in self.reads else '0'

    def user(self, user_id, token):
        """The logged-in user: a known userId whose token the request carries as Bearer."""
        u = self.users.get(user_id)
        if u is None:
            raise Fail('Please login first')
        if self.tokens.get(token) != user_id:
            raise Fail('Invalid token')
        return u

    def place(self, country_id, state_id):
        country = find(self.d['countries'], country_id, 'Country')
        return country, find(country['states'], state_id, 'State')

    def profile(self, u):
        country, state = self.place(u['country'], u['state'])
        return dict(u, country_name=country['name'], state_name=state['name'])


API = {}


def api(name, *required):
    """Registers an endpoint of http://webservice.example/api/ with the parameters it needs."""
    def register(fn):
        API[name] = (fn, required)
        return fn
    return register


@api('getbanner', 'userId')
def getbanner(st, p, token):
    rows = []
    for b in st.d['banners']:
        row, link = {'id': b['id'], 'title': b['title']}, links(b)
        for lang, pre in LANGS.items():
            row[pre + 'type'] = b['type']
            row[pre + 'url_link'] = link[lang]
            # the Gujarati image is the one field named *_image_name
            row[pre + ('image_name' if lang == 'gu' else 'image')] = lv(b['image'], lang)
        rows.append(row)
    return ok({'banner': rows}, FILES)


@api('getcalender', 'userId')
def getcalender(st, p, token):
    return ok([{'id': c['id'], 'language': CAL_LANG[c['lang']], 'image_name': c['image']}
               for c in st.d['calendar']], FILES)


@api('getmodule', 'userId')
def getmodule(st, p, token):
    rows = []
    for m in st.d['modules']:
        row = {'id': m['id'], 'module_name': m['module_name'], 'image_name': m['image'],
               'is_read': st.is_read(p['userId'], m), 'noti_id': m['noti_id']}
        row.update(tri(m, 'name', 'module_name'), **tri(m, 'content_1'), **tri(m, 'content_2'))
        rows.append(row)
    return ok({'module': rows})


def categories(st, key, user_id):
    return [dict(id=c['id'], image_name=c['image'], is_read=st.is_read(user_id, c), noti_id=c['noti_id'],
                 **tri(c, 'name')) for c in st.d[key]]


@api('graphicscategory', 'userId')
def graphicscategory(st, p, token):
    return ok({'graphicsCategory': categories(st, 'graphics_categories', p['userId'])})


@api('videocategory', 'userId')
def videocategory(st, p, token):
    return ok({'videoCategory': categories(st, 'video_categories', p['userId'])})


@api('gharsabhacategory', 'userId')
def gharsabhacategory(st, p, token):
    return ok({'gharsabhaCategory': categories(st, 'gharsabha_categories', p['userId'])})


def in_category(st, items_key, cats_key, category_id, status='0'):
    find(st.d[cats_key], category_id, 'Category', status)
    return [i for i in st.d[items_key] if i['category_id'] == category_id]


def media_row(item, **extra):
    """id, eng_/guj_/hindi_ title, url and image of a video, a gharsabha entry or an article."""
    link = links(item)
    row = {'id': item['id'], **tri(item, 'title'), **tri(item, 'image')}
    row.update({pre + 'url': link[lang] for lang, pre in LANGS.items()}, **extra)
    return row


@api('getgallery', 'userId', 'category_id')
def getgallery(st, p, token):
    items = in_category(st, 'gallery', 'graphics_categories', p['category_id'], '404')
    return ok({'gharsabha': [{'id': i['id'], **tri(i, 'image'), **tri(i, 'title')} for i in items]})


@api('getgharsabha', 'userId', 'category_id')
def getgharsabha(st, p, token):
    items = in_category(st, 'gharsabha', 'gharsabha_categories', p['category_id'])
    return ok({'gharsabha': [media_row(i, type=i['type'], feedback_form=form_url('gharsabha', i)) for i in items]})


@api('getvideo', 'userId', 'category_id')
def getvideo(st, p, token):
    items = in_category(st, 'videos', 'video_categories', p['category_id'])
    return ok({'video': [media_row(i, type='YL', is_read=st.is_read(p['userId'], i), noti_id=i['noti_id'])
                         for i in items]})


@api('getarticle', 'userId')
def getarticle(st, p, token):
    return ok({'article': [media_row(dict(a, article=a['id'])) for a in st.d['articles']]})


@api('getinvitation', 'userId', 'country', 'state', 'city', 'address')
def getinvitation(st, p, token):
    st.user(p['userId'], token)
    rows = [{'id': i['id'], 'title': i['title'], 'image_name': i['image'],
             'feedback_form': form_url('invitation', i),
             'image_video_url': i['image_video'], 'youtube_link': i['youtube'], 'youtube_image': i['youtube_image']}
            for i in st.d['invitations']
            if i['country'] in ('', p['country']) and i['state'] in ('', p['state'])]
    if not rows:
        raise Fail('No invitation for your place')
    return ok({'Invitation': rows})


@api('readnotification', 'userId', 'notification_id', 'module_name')
def readnotification(st, p, token):
    if not p['userId']:
        raise Fail('userId is empty')
    if not p['module_name']:
        raise Fail('module_name is empty')
    if p['notification_id'] not in st.noti:
        raise Fail('Notification not found')
    st.reads.add((p['userId'], p['notification_id']))
    return {'status': '1', 'message': 'Notification marked read'}


@api('modulecount', 'module_name', 'id', 'user_id')
def modulecount(st, p, token):
    if p['module_name'] not in COUNTED:
        raise Fail('Unknown module')
    find(st.d[COUNTED[p['module_name']]], p['id'], 'Item')
    key = (p['module_name'], p['id'])
    st.counts[key] = st.counts.get(key, 0) + 1
    return ok({'module_name': p['module_name'], 'id': p['id'], 'count': str(st.counts[key])}, None)


@api('trakingscreen', 'device_token', 'module_name')
def trakingscreen(st, p, token):
    if not p['device_token']:
        raise Fail('device_token is empty')
    if p['module_name'] not in {m['module_name'] for m in st.d['modules']}:
        raise Fail('Unknown module')
    st.tracking[p['module_name']] = st.tracking.get(p['module_name'], 0) + 1
    return ok({'module_name': p['module_name'], 'count': str(st.tracking[p['module_name']])}, None)


@api('sendotp', 'mobile')
def sendotp(st, p, token):
    mobile = p['mobile']
    if not re.fullmatch(r'\+?\d{6,15}', mobile):
        raise Fail('Invalid mobile number')
    code = str(random.SystemRandom().randint(1000, 9999))
    st.otps[mobile] = code
    with open(st.outbox, 'a', encoding='utf-8') as f:
        f.write(f'{mobile}: Your OTP is {code}\n')
    return ok({'mobile': mobile}, None, message='OTP sent')


@api('verifyotp', 'mobile', 'otp')
def verifyotp(st, p, token):
    mobile = p['mobile']
    if mobile not in st.otps:
        raise Fail('No OTP was sent to this number')
    if p['otp'] != st.otps[mobile]:
        raise Fail('Invalid OTP')
    del st.otps[mobile]
    st.verified.add(mobile)
    registered = any(u['mobile'] == mobile for u in st.users.values())
    return ok({'mobile': mobile, 'is_registered': '1' if registered else '0'}, None, message='OTP verified')


@api('login', 'mobile')
def login(st, p, token):
    mobile = p['mobile']
    if mobile not in st.verified:
        raise Fail('Verify the OTP first')
    u = next((u for u in st.users.values() if u['mobile'] == mobile), None)
    country, state = p.get('country', ''), p.get('state', '')
    if country or state or u is None:
        if not (country and state):
            raise Fail('Country and state are required')
        st.place(country, state)
    if u is None:
        u = {'user_id': str(1001 + len(st.users)), 'mobile': mobile, 'name': '', 'email': '', 'city': '', 'village': ''}
        st.users[u['user_id']] = u
    if country:
        u.update(country=country, state=state)
    st.verified.discard(mobile)
    for old in [t for t, uid in st.tokens.items() if uid == u['user_id']]:
        del st.tokens[old]
    new_token = secrets.token_hex(16)
    st.tokens[new_token] = u['user_id']
    return ok(dict(st.profile(u), token=new_token), None, message='Login successful')


@api('getprofile', 'userId')
def getprofile(st, p, token):
    return ok(st.profile(st.user(p['userId'], token)), None)


@api('updateprofile', 'userId')
def updateprofile(st, p, token):
    u = st.user(p['userId'], token)
    fields = {k: p[k] for k in ('name', 'email', 'country', 'state', 'city', 'village') if k in p}
    if not fields:
        raise Fail('Nothing to update')
    if 'country' in fields or 'state' in fields:
        st.place(fields.get('country', u['country']), fields.get('state', u['state']))
    u.update(fields)
    return ok(st.profile(u), None, message='Profile updated')


@api('getcountry')
def getcountry(st, p, token):
    return ok({'country': [{'id': c['id'], 'country_name': c['name']} for c in st.d['countries']]})


@api('gestate', 'country_id')
def gestate(st, p, token):
    country = find(st.d['countries'], p['country_id'], 'Country')
    return ok({'state': [{'id': s['id'], 'state_name': s['name'], 'country_id': country['id']}
                         for s in country['states']]})


@api('getfeedbackcategory')
def getfeedbackcategory(st, p, token):
    return ok({'feedbackCategory': [dict(id=c['id'], **tri(c, 'name')) for c in st.d['feedback_categories']]})


@api('userfeedback', 'userId', 'category_id', 'message')
def userfeedback(st, p, token):
    if p['userId']:
        st.user(p['userId'], token)
    find(st.d['feedback_categories'], p['category_id'], 'Feedback category')
    if not p['message'].strip():
        raise Fail('Message is empty')
    st.feedback.append({'id': str(len(st.feedback) + 1), 'user_id': p['userId'],
                        'category_id': p['category_id'], 'message': p['message'].strip()})
    return ok({'feedback_id': st.feedback[-1]['id']}, None, message='Thank you for your feedback')


@api('searchdata', 'search', 'user_lang')
def searchdata(st, p, token):
    query, lang = p['search'].strip().casefold(), p['user_lang']
    if not query:
        raise Fail('Search text is empty')
    if lang not in LANGS:
        raise Fail('Unknown language')
    sources = (('video', 'videos'), ('articles', 'articles'), ('gallery', 'gallery'), ('gharsabha', 'gharsabha'))
    rows = [{'module_name': module, 'category_id': i.get('category_id', ''), 'itemid': i['id'],
             'title': lv(i['title'], lang)}
            for module, key in sources for i in st.d[key] if query in lv(i['title'], lang).casefold()]
    if not rows:
        raise Fail('No result found')
    return ok({'search': rows})


def article_grid(st, p, token):
    """ArticleGridActivity's https://webservice.example/api/article: status "200", data a list.
    Only inside an https tunnel; over plain http Handler.route answers status "0"."""
    if 'userId' not in p:
        raise Fail('Missing parameter userId')
    return {'status': '200', 'image_url': FILES_SLASH,
            'data': [{'id': a['id'], 'language': GRID_LANG[a['lang']], 'title': a['title'], 'image': a['image'],
                      'url': article_url(a['article'], a['lang'])} for a in st.d['posters']]}


def getadvertisement(st, p, token):
    if 'user_id' not in p:
        raise Fail('Missing parameter user_id')
    return {'status': '1', 'data': [{'id': a['id'], 'image': FILES_SLASH + a['image'], 'link': a['link']}
                                    for a in st.d['ads']]}


def clickuseradvertisement(st, p, token):
    for k in ('user_id', 'ad_id', 'status'):
        if k not in p:
            raise Fail(f'Missing parameter {k}')
    if p['status'] != 'click':
        raise Fail('Unknown status')
    find(st.d['ads'], p['ad_id'], 'Advertisement')
    st.clicks.setdefault(p['ad_id'], []).append(p['user_id'])
    return {'status': '1', 'message': 'Click recorded',
            'data': {'ad_id': p['ad_id'], 'clicks': str(len(st.clicks[p['ad_id']]))}}


ADS_API = {'getadvertisement': getadvertisement, 'clickuseradvertisement': clickuseradvertisement}


def page(title, body):
    t = html.escape(title)
    return f'<!DOCTYPE html><html><head><meta charset="utf-8"><title>{t}</title></head><body><h1>{t}</h1>{body}</body></html>'


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    st = None  # set by main
    tls = None  # ssl.SSLContext with the stand-in's certificate, set by main
    in_tls = False  # True once do_CONNECT has ended the tunnel's TLS here

    def log_message(self, *args):
        pass  # quiet: nothing reads the server's output past its PORT line

    def send(self, code, body, ctype):
        if isinstance(body, str):
            body = body.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj, code=200):
        self.send(code, json.dumps(obj, ensure_ascii=False), 'application/json; charset=utf-8')

    def send_file(self, name):
        path = os.path.join(FILES_DIR, os.path.basename(name))
        if not os.path.isfile(path) or os.path.splitext(path)[1] not in TYPES:
            return self.send_json({'status': '0', 'message': 'File not found'}, 404)
        with open(path, 'rb') as f:
            self.send(200, f.read(), TYPES[os.path.splitext(path)[1]])

    def do_POST(self):
        url = urlsplit(self.path)
        host = (url.hostname or self.headers.get('Host', '').split(':')[0]).lower()
        host = host if host in HOSTS else WS  # a plain origin request (Host 127.0.0.1) is the web service
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length).decode('utf-8') if length else ''
        params = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        params.update({k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})
        m = re.fullmatch(r'Bearer\s+(\S+)', self.headers.get('Authorization', '').strip())
        token = m.group(1) if m else None
        self.route(host, url.path, params, token)

    do_GET = do_POST

    def do_CONNECT(self):
        """An https tunnel through the proxy: TLS ends here, then the keep-alive loop reads the requests in it."""
        self.send_response(200)
        self.end_headers()
        self.connection = self.tls.wrap_socket(self.connection, server_side=True)
        self.rfile, self.wfile = self.connection.makefile('rb'), self.connection.makefile('wb')
        self.in_tls = True

    def call(self, fn, params, token):
        try:
            with self.st.lock:
                reply = fn(self.st, params, token)
        except Fail as e:
            reply = {'status': e.status, 'message': e.message}
        self.send_json(reply)

    def route(self, host, path, params, token):
        st = self.st
        if host == WS:
            if path == '/api/article':
                if not self.in_tls:
                    return self.send_json({'status': '0', 'message': 'https only'})
                return self.call(article_grid, params, token)
            if path.startswith('/api/') and path[5:] in API:
                fn, required = API[path[5:]]
                missing = [k for k in required if k not in params]
                if missing:
                    return self.send_json({'status': '0', 'message': f'Missing parameter {missing[0]}'})
                return self.call(fn, params, token)
            if path.startswith('/files/'):
                return self.send_file(path[7:])
            m = re.fullmatch(r'/stream/(\d+)/([\w-]+)\.mp4', path)
            if m and m.group(1) in ITAGS and m.group(2) in st.video_ids:
                return self.send_file('clip.mp4')
        elif host == ADS and path.startswith('/app/api/') and path[9:] in ADS_API:
            return self.call(ADS_API[path[9:]], params, token)
        elif host in YOUTUBE and path == '/get_video_info':
            vid = params.get('video_id', '')
            if vid not in st.video_ids:
                return self.send_json({'status': '0', 'message': 'Video not found'}, 404)
            return self.send_json({'status': '1', 'video_id': vid,
                                   'streams': {i: f'http://{WS}/stream/{i}/{vid}.mp4' for i in ITAGS}})
        elif host == ARTICLES:
            m = re.fullmatch(r'/articles/(\w+)', path)
            lang = params.get('lang', 'en')
            a = next((a for a in st.d['articles'] if m and a['id'] == m.group(1)), None)
            if a and lang in LANGS:
                return self.send(200, page(lv(a['title'], lang), f'<p>{html.escape(lv(a["body"], lang))}</p>'),
                                 'text/html; charset=utf-8')
            m = re.fullmatch(r'/form/(gharsabha|invitation)/(\w+)', path)
            items = st.d['gharsabha' if m and m.group(1) == 'gharsabha' else 'invitations']
            i = next((i for i in items if m and i['id'] == m.group(2) and i.get('feedback_form')), None)
            if i:
                return self.send(200, page('Feedback: ' + lv(i['title'], 'en'),
                                           '<form method="post"><textarea name="message"></textarea>'
                                           '<button>Send</button></form>'), 'text/html; charset=utf-8')
            return self.send(404, page('Not found', ''), 'text/html; charset=utf-8')
        self.send_json({'status': '0', 'message': f'Unknown endpoint {host}{path}'}, 404)


def main():
    ap = argparse.ArgumentParser(description='Stand-in web service for the app (see the top of this file).')
    ap.add_argument('--port', type=int, default=0, help='port on 127.0.0.1; 0 takes a free one')
    ap.add_argument('--data', default=os.path.join(HERE, 'data.json'), help='content the replies are computed from')
    ap.add_argument('--state', default=None, help='folder for sms_outbox.txt, cert.pem and key.pem (default: a new temp folder)')
    args = ap.parse_args()
    state_dir = args.state or tempfile.mkdtemp(prefix='stub-server-')
    os.makedirs(state_dir, exist_ok=True)
    with open(args.data, encoding='utf-8') as f:
        Handler.st = State(json.load(f), state_dir)
    cert, key = os.path.join(state_dir, 'cert.pem'), os.path.join(state_dir, 'key.pem')
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '2',
                    '-subj', '/CN=' + WS, '-addext', 'subjectAltName=DNS:' + WS, '-keyout', key, '-out', cert],
                   check=True, capture_output=True)
    Handler.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    Handler.tls.load_cert_chain(cert, key)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print(f'PORT {server.server_address[1]}', flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
