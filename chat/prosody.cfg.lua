-- Chat server for the game client (ChatRoomUtils): Prosody on 127.0.0.1:5222, host chat.example,
-- rooms on conference.chat.example. chat/start.sh starts it with CHAT_RUN set to its run folder,
-- which holds the certificate, the pid, the log and the accounts.

local run_dir = ENV_CHAT_RUN

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

plugin_paths = { run_dir }
pidfile = run_dir .. "/prosody.pid"
data_path = run_dir .. "/data"
log = { info = run_dir .. "/prosody.log" }

modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "posix" }
-- One server on this machine: no links to other servers.
modules_disabled = { "s2s" }

-- TLS first, then SASL PLAIN with the password stored as given to prosodyctl register.
c2s_require_encryption = true
authentication = "internal_hashed"
certificates = run_dir
ssl = {
	certificate = run_dir .. "/chat.crt";
	key = run_dir .. "/chat.key";
}

VirtualHost "chat.example"

-- The first player to join the room "public" creates it, open at once and kept while empty.
Component "conference.chat.example" "muc"
	modules_enabled = { "muc_plain_join" }
	muc_room_locking = false
	muc_room_default_persistent = true
