// Stand-in for the company's server, which can't be had here: a small working replacement on
// loopback, seeded from data.json beside it. It keeps users, clients, the tokens it issued,
// uploads, received changes and the web app's data, and computes every answer from them.
// Start: node stubs/server.js [port]   (the port of the app's server_url setting: 8089)
const http = require('http');
const crypto = require('crypto');
const data = require('./data.json');

const tokens = new Map();      // token -> user
const uploads = new Map();     // id -> { fileName, content }
const received = {};           // entity -> changes received
const appData = new Map();     // web app path -> stored body

function send(res, status, body, headers = {}) {
  res.writeHead(status, { 'Content-Type': 'application/json', ...headers });
  res.end(body === undefined ? '' : typeof body === 'string' ? body : JSON.stringify(body));
}
const refuse = (res, status, message) => send(res, status, { Message: message });
const findUser = (client, user) => data.users.find(u => u.Client === client && u.User === user);

function signIn(user) {
  for (const [token, u] of tokens) if (u === user) tokens.delete(token);
  const token = crypto.randomUUID();
  tokens.set(token, user);
  return token;
}

function apiReturn(error, message) {
  return { e_return: { type: 'error', message, code: String(error), error } };
}

function handle(req, res, body) {
  const path = new URL(req.url, 'http://localhost').pathname;
  const user = tokens.get(req.headers['authorization']);
  let m;

  if ((m = path.match(/^\/apps\/[a-z]+\/api\/v1\//))) {
    const token = req.headers['obrovio-token'];
    if (!token) return send(res, 200, apiReturn(1006, 'Missing token'));
    if (!tokens.has(token)) return send(res, 200, apiReturn(1007, 'Invalid token'));
    if (req.method === 'POST' || req.method === 'PUT') appData.set(path, body);
    if (!appData.has(path)) return send(res, 404, apiReturn(404, 'Not found'));
    return send(res, 200, appData.get(path));
  }
  if (req.method === 'POST' && path === '/v1/login/signin') {
    const { Client, User } = JSON.parse(body || '{}');
    const u = findUser(Client, User);
    return u ? send(res, 200, { Token: signIn(u) }) : refuse(res, 401, `Unknown user ${User} of ${Client}`);
  }
  if (req.method === 'GET' && path === '/v1/login/config/user') {
    if (!user) return refuse(res, 401, 'Invalid token');
    return send(res, 200, { SetDataMode: user.SetDataMode, MsgConfig: user.MsgConfig });
  }
  if (req.method === 'GET' && (m = path.match(/^\/v1\/login\/code\/([^/]+)$/))) {
    const code = decodeURIComponent(m[1]);
    const clients = data.clients.filter(c => c.Code === code);
    if (!clients.length) return refuse(res, 404, `No client with code ${code}`);
    return send(res, 200, clients.map(c => ({ Nick: c.Nick, Name: c.Name })));
  }
  if (req.method === 'GET' && (m = path.match(/^\/v1\/login\/config\/([^/]+)$/))) {
    const client = data.clients.find(c => c.Nick === decodeURIComponent(m[1]));
    if (!client) return refuse(res, 404, `Unknown client ${decodeURIComponent(m[1])}`);
    return send(res, 200, { Name: client.Name, ...client.Config });
  }
  if (req.method === 'POST' && path === '/v1/users/password_reset') {
    const { Client, User, Email } = JSON.parse(body || '{}');
    const u = findUser(Client, User);
    if (!u) return refuse(res, 404, `Unknown user ${User} of ${Client}`);
    if (u.Email.toLowerCase() !== String(Email).toLowerCase()) return refuse(res, 400, 'The email does not match the user');
    (u.Resets = u.Resets || []).push(new Date().toISOString());
    console.log(`password reset for ${User} of ${Client}`);
    return send(res, 200);
  }
  if (req.method === 'POST' && path === '/v1/entities/datafile') {
    if (!user) return refuse(res, 401, 'Invalid token');
    const id = crypto.randomUUID();
    uploads.set(id, { fileName: req.headers['filename'], content: body });
    return send(res, 200, { Id: id });
  }
  if (req.method === 'GET' && (m = path.match(/^\/v1\/entities\/datafile\/([^/]+)\/(status|result)$/))) {
    if (!user) return refuse(res, 401, 'Invalid token');
    const upload = uploads.get(m[1]);
    if (!upload) return refuse(res, 404, `Unknown upload ${m[1]}`);
    if (m[2] === 'status') return send(res, 200, { Status: 'Processed', FileName: upload.fileName });
    return send(res, 200, { Rows: upload.content.split(/\r?\n/).filter(l => l.length) });
  }
  if ((m = path.match(/^\/v1\/synchro\/([^/]+)$/))) {
    if (!user) return refuse(res, 401, 'Invalid token');
    const entity = decodeURIComponent(m[1]);
    if (req.method === 'GET') return send(res, 200, received[entity] || []);
    let changes;
    try { changes = JSON.parse(body); } catch (e) { changes = null; }
    if (!Array.isArray(changes)) return refuse(res, 400, 'The changes are not a JSON array');
    (received[entity] = received[entity] || []).push(...changes);
    return send(res, 200);
  }
  refuse(res, 404, `No endpoint ${req.method} ${path}`);
}

const port = Number(process.argv[2] || process.env.PORT || 8089);
http.createServer((req, res) => {
  let body = '';
  req.setEncoding('utf8');
  req.on('data', chunk => { body += chunk; });
  req.on('end', () => {
    try { handle(req, res, body); } catch (e) { refuse(res, 400, e.message); }
  });
}).listen(port, '127.0.0.1', () => console.log(`stub server listening on ${port}`));
