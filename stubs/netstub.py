#!/usr/bin/env python3
"""STAND-IN for the servers the KDM app talks to at URLs fixed in its code (see README, stubs).

One process on 127.0.0.1, used by the runs as their HTTP and HTTPS proxy (a CONNECT is answered
with TLS under a self-signed certificate that it makes at start, with a trust store for the JVM):
  events-en.example, events-pl.example  /xml/agenda/, /xml/speakers/, /img/<name>.png
                                         from stubs/data (the conference feed and speaker photos)
  maps.googleapis.com  /maps/api/place/search/xml   places of stubs/data/places.json of the asked
                                                     types within radius of location
                       /maps/api/place/details/xml  details of the place with that reference
  maps.google.com      /maps?saddr=..&daddr=..&output=kml  a route between the two points, as KML
Anything else is 404.  Usage: netstub.py WORK_DIR  (writes WORK_DIR/port and truststore.p12)
"""
import json
import math
import os
import ssl
import subprocess
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
HOSTS = ['events-en.example', 'events-pl.example', 'maps.googleapis.com', 'maps.google.com']
EARTH_RADIUS = 6371000.0


def load_places():
    with open(os.path.join(DATA, 'places.json'), encoding='utf-8') as f:
        return [p for p in json.load(f) if 'reference' in p]


def distance(lat1, lng1, lat2, lng2):
    """Great-circle distance in metres."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * EARTH_RADIUS * math.asin(math.sqrt(a))


def tag(name, value):
    return '<%s>%s</%s>' % (name, escape(str(value)), name)


def xml_response(root, status, results=''):
    return 200, 'application/xml; charset=UTF-8', (
        '<?xml version="1.0" encoding="UTF-8"?>\n<%s>\n%s\n%s</%s>\n' % (root, tag('status', status), results, root)).encode()


def location(place):
    return '<geometry><location>%s%s</location></geometry>' % (tag('lat', place['lat']), tag('lng', place['lng']))


def lat_lng(text):
    lat, lng = text.split(',')
    return float(lat), float(lng)


def place_search(query):
    try:
        lat, lng = lat_lng(query['location'][0])
        radius = float(query['radius'][0])
    except (KeyError, ValueError):
        return xml_response('PlaceSearchResponse', 'INVALID_REQUEST')
    types = set(query['types'][0].split('|')) if 'types' in query else None
    found = [p for p in load_places()
             if (types is None or types & set(p['types'])) and distance(lat, lng, p['lat'], p['lng']) <= radius]
    if not found:
        return xml_response('PlaceSearchResponse', 'ZERO_RESULTS')
    return xml_response('PlaceSearchResponse', 'OK', ''.join(
        '<result>%s%s%s%s%s</result>\n' % (tag('name', p['name']), tag('vicinity', p['vicinity']),
                                           ''.join(tag('type', t) for t in p['types']), location(p),
                                           tag('reference', p['reference'])) for p in found))


def place_details(query):
    reference = query.get('reference', [''])[0]
    for p in load_places():
        if p['reference'] == reference:
            optional = ''.join(tag(k, p[f]) for k, f in (('formatted_phone_number', 'phone'), ('website', 'website')) if f in p)
            return xml_response('PlaceDetailsResponse', 'OK', '<result>%s%s%s%s%s%s</result>\n' % (
                tag('name', p['name']), tag('vicinity', p['vicinity']), tag('formatted_address', p['address']),
                optional, location(p), tag('reference', p['reference'])))
    return xml_response('PlaceDetailsResponse', 'NOT_FOUND')


def directions(query):
    """A route along the streets' grid: first north or south, then east or west, a point every
    50 m or so, drawn as a KML line, with the start, the turn and the destination as placemarks."""
    try:
        start, end = lat_lng(query['saddr'][0]), lat_lng(query['daddr'][0])
    except (KeyError, ValueError):
        return 400, 'text/plain', b'saddr and daddr are needed'
    turn = (end[0], start[1])
    line = []
    for a, b in ((start, turn), (turn, end)):
        steps = max(1, int(distance(a[0], a[1], b[0], b[1]) // 50))
        line += [(a[0] + (b[0] - a[0]) * i / steps, a[1] + (b[1] - a[1]) * i / steps) for i in range(steps)]
    line.append(end)
    length = sum(distance(p[0], p[1], q[0], q[1]) for p, q in zip(line, line[1:]))

    def coordinates(points):
        return '<coordinates>%s</coordinates>' % ' '.join('%.6f,%.6f,0' % (p[1], p[0]) for p in points)

    def placemark(name, description, icon, point):
        return ('<Placemark>%s%s<Style><IconStyle><Icon>%s</Icon></IconStyle></Style><Point>%s</Point></Placemark>\n'
                % (tag('name', name), tag('description', description), tag('href', icon), coordinates([point])))

    icons = 'http://maps.google.com/mapfiles/'
    kml = ('<?xml version="1.0" encoding="UTF-8"?>\n<kml xmlns="http://earth.google.com/kml/2.1">\n<Document>\n'
           + tag('name', 'Route from %s to %s' % (query['saddr'][0], query['daddr'][0]))
           + '\n<Style id="route"><LineStyle><color>ff0000ff</color><width>4</width></LineStyle></Style>\n'
           + placemark('Start', 'Head %s' % ('north' if end[0] > start[0] else 'south'), icons + 'start.png', start)
           + placemark('Turn', 'Turn %s' % ('right' if (end[1] > start[1]) == (end[0] > start[0]) else 'left'), icons + 'turn.png', turn)
           + placemark('Destination', 'Arrive at the destination', icons + 'end.png', end)
           + '<Placemark>%s%s<styleUrl>#route</styleUrl><GeometryCollection><LineString>%s</LineString></GeometryCollection></Placemark>\n'
           % (tag('name', 'Route'), tag('description', 'Distance: %.1f km' % (length / 1000)), coordinates(line))
           + '</Document>\n</kml>\n')
    return 200, 'application/vnd.google-earth.kml+xml', kml.encode()


def data_file(name, content_type):
    path = os.path.join(DATA, name)
    if os.path.isfile(path):
        with open(path, 'rb') as f:
            return 200, content_type, f.read()
    return 404, 'text/plain', b'not found'


def route(host, path, query):
    if host in ('events-en.example', 'events-pl.example'):
        lang = host[len('events-'):-len('.example')]
        if path == '/xml/agenda/':
            return data_file('agenda_%s.xml' % lang, 'application/xml; charset=UTF-8')
        if path == '/xml/speakers/':
            return data_file('speakers_%s.xml' % lang, 'application/xml; charset=UTF-8')
        if path.startswith('/img/') and '/' not in path[5:] and path.endswith('.png'):
            return data_file(os.path.join('img', path[5:]), 'image/png')
    elif host == 'maps.googleapis.com':
        if path == '/maps/api/place/search/xml':
            return place_search(query)
        if path == '/maps/api/place/details/xml':
            return place_details(query)
    elif host == 'maps.google.com' and path == '/maps' and query.get('output') == ['kml']:
        return directions(query)
    return 404, 'text/plain', b'not found'


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def do_GET(self):
        url = urlsplit(self.path)
        host = url.hostname or (self.headers.get('Host') or '').split(':')[0]
        status, content_type, body = route(host, url.path, parse_qs(url.query))
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_CONNECT(self):
        self.send_response(200, 'Connection established')
        self.end_headers()
        self.wfile.flush()
        self.connection = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile('rb')
        self.wfile = self.connection.makefile('wb')


def make_certificate(work):
    key, cert, store = (os.path.join(work, n) for n in ('key.pem', 'cert.pem', 'truststore.p12'))
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '2', '-keyout', key,
                    '-out', cert, '-subj', '/CN=' + HOSTS[2], '-addext',
                    'subjectAltName=' + ','.join('DNS:' + h for h in HOSTS)], check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'netstub', '-file', cert, '-keystore', store,
                    '-storetype', 'PKCS12', '-storepass', 'changeit'], check=True, capture_output=True)
    tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    tls.load_cert_chain(cert, key)
    return tls


def main():
    work = sys.argv[1]
    os.makedirs(work, exist_ok=True)
    server = ThreadingHTTPServer(('127.0.0.1', 0), Handler)
    server.daemon_threads = True
    server.tls = make_certificate(work)
    with open(os.path.join(work, 'port.tmp'), 'w') as f:
        f.write(str(server.server_address[1]))
    os.replace(os.path.join(work, 'port.tmp'), os.path.join(work, 'port'))
    server.serve_forever()


if __name__ == '__main__':
    main()
