-- Stand-in for the service desk's IM server (XMPP domain robot.example): prosody's config for stubs/.
-- start.sh writes it to target/run/prosody.cfg.lua with @RUN@ replaced by that folder's absolute path.
pidfile = "@RUN@/prosody/prosody.pid"
data_path = "@RUN@/prosody/data"
log = { info = "@RUN@/prosody/prosody.log" }
certificates = "@RUN@/prosody"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
allow_registration = false
authentication = "internal_hashed"
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "smacks", "posix" }
modules_disabled = { "s2s", "offline" }

VirtualHost "robot.example"
    ssl = { key = "@RUN@/prosody/robot.key", certificate = "@RUN@/prosody/robot.crt" }
