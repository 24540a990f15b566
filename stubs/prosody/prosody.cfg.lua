-- Stand-in for the app's XMPP server (xmpp.example): Debian's prosody, run from the project root
-- (backend.Prosody starts it): prosody --config stubs/prosody/prosody.cfg.lua
-- In-band registration and plain-text PLAIN login without TLS, because Smack 3.2.1 has no SCRAM.
-- The consultant side is the XEP-0114 component "chat.example" (backend.Consultant).

run_as_root = true
daemonize = false
-- relative to the working directory (the project root); backend.Prosody creates it
data_path = "target/prosody"
-- relative to data_path
pidfile = "prosody.pid"

log = { info = "*console" }
certificates = "/etc/prosody/certs"

modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"register";
	"ping";
	"posix";
}

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
component_ports = { 5347 }
s2s_ports = { }

c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
allow_registration = true

VirtualHost "xmpp.example"

Component "chat.example"
	component_secret = "consultant-secret"
