#!/usr/bin/env bash
# Starts the stand-ins of stubs/ (the service desk's HTTP back end, OSS and desk: stub.jar; its IM server: prosody)
# on 127.0.0.1 and waits until they answer. Idempotent: stops what an earlier run started first.
# Makes under stubs/target/run/: robot.crt/key, truststore.p12 and server.p12 (password changeit), hosts, logs and pid files.
set -eu
cd "$(dirname "$0")"
STUBS=$(pwd)
RUN=$STUBS/target/run
bash "$STUBS/stop.sh" >/dev/null 2>&1 || true
mvn -q -B -Dstyle.color=never package
mkdir -p "$RUN"

if [ ! -s "$RUN/robot.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=robot.example \
        -addext "subjectAltName=DNS:robot.example,DNS:www.support-desk.example,DNS:www.service.example,DNS:www.workorder-service.example" \
        -keyout "$RUN/robot.key" -out "$RUN/robot.crt" 2>/dev/null
    rm -f "$RUN/truststore.p12" "$RUN/server.p12"
fi
[ -s "$RUN/truststore.p12" ] || keytool -importcert -noprompt -alias robot -file "$RUN/robot.crt" \
    -keystore "$RUN/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
[ -s "$RUN/server.p12" ] || openssl pkcs12 -export -in "$RUN/robot.crt" -inkey "$RUN/robot.key" -name server \
    -out "$RUN/server.p12" -passout pass:changeit
: > "$RUN/hosts"
for h in localhost "$HOSTNAME" www.service.example www.workorder-service.example www.support-desk.example \
         aikf.oss-cn-beijing.aliyuncs.com robot.example; do
    echo "127.0.0.1 $h" >> "$RUN/hosts"
done

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# A prosody started by the system (e.g. by apt-get install) holds port 5222: stop it.
if port_open 5222; then
    prosodyctl stop >/dev/null 2>&1 || service prosody stop >/dev/null 2>&1 || true
    for _ in $(seq 50); do port_open 5222 || break; sleep 0.2; done
fi

# prosody: fresh data each start, accounts from data.json, running as user prosody.
rm -rf "$RUN/prosody"
mkdir -p "$RUN/prosody/data"
cp "$RUN/robot.crt" "$RUN/robot.key" "$RUN/prosody/"
sed "s#@RUN@#$RUN#g" "$STUBS/prosody.cfg.lua" > "$RUN/prosody.cfg.lua"
chown -R prosody:prosody "$RUN/prosody"
java -jar target/stub.jar accounts data.json | while read -r user pass; do
    prosodyctl --config "$RUN/prosody.cfg.lua" register "$user" robot.example "$pass"
done
setpriv --reuid=prosody --regid=prosody --init-groups prosody -F --config "$RUN/prosody.cfg.lua" > "$RUN/prosody.out" 2>&1 &
echo $! > "$RUN/prosody.pid"

java --add-exports java.base/sun.security.util=ALL-UNNAMED -Djavax.net.ssl.trustStore="$RUN/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit \
    -Djdk.net.hosts.file="$RUN/hosts" -jar target/stub.jar serve data.json "$RUN/server.p12" > "$RUN/stub.log" 2>&1 &
echo $! > "$RUN/stub.pid"

ready() {
    exec 3<>/dev/tcp/127.0.0.1/80 || return 1
    printf 'GET /stub/ready HTTP/1.0\r\nHost: www.service.example\r\n\r\n' >&3
    grep -q '"ok":true' <&3
}
for _ in $(seq 120); do
    if port_open 5222 && port_open 443 && ready 2>/dev/null; then
        echo "stubs: ready (HTTP 127.0.0.1:80/443, XMPP 127.0.0.1:5222; logs in $RUN)"
        exit 0
    fi
    kill -0 "$(cat "$RUN/stub.pid")" 2>/dev/null || break
    sleep 0.5
done
echo "stubs: not ready; see $RUN/stub.log and $RUN/prosody/prosody.log" >&2
tail -20 "$RUN/stub.log" >&2 || true
exit 1
