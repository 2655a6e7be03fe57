#!/bin/bash
# Starts the chat server (Prosody, chat/prosody.cfg.lua) on 127.0.0.1:5222 in the background and
# registers the users given as arguments, each as user/password (the password being the sign-in
# token). Installs Prosody when missing; makes the TLS certificate and the truststore that the JVM
# is told to trust at start-up. Runtime files go to $CHAT_RUN (default /tmp/lom-chat). Running it
# again leaves a running server as it is and only registers the users.
#   bash chat/start.sh 1001/token-a 1002/token-b
# JVM: -Djavax.net.ssl.trustStore=$CHAT_RUN/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -e
export CHAT_RUN="${CHAT_RUN:-/tmp/lom-chat}"
cd "$(dirname "$0")"

if ! command -v prosody >/dev/null || ! command -v openssl >/dev/null; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q prosody openssl
fi

mkdir -p "$CHAT_RUN/data"
# Copies in the run folder, so that the prosody user can read it wherever the repo lies.
cp prosody.cfg.lua mod_muc_plain_join.lua "$CHAT_RUN/"
CFG="$CHAT_RUN/prosody.cfg.lua"
AS_USER=()
if [ "$(id -u)" = 0 ]; then
	chown -R prosody:prosody "$CHAT_RUN"
	AS_USER=(runuser -u prosody --)
fi

listening() {
	(echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null
}

if ! { [ -f "$CHAT_RUN/prosody.pid" ] && kill -0 "$(cat "$CHAT_RUN/prosody.pid")" 2>/dev/null && listening; }; then
	rm -f "$CHAT_RUN/chat.key" "$CHAT_RUN/chat.crt" "$CHAT_RUN/truststore.p12"
	openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=chat.example" \
		-addext "subjectAltName=DNS:chat.example,DNS:conference.chat.example" \
		-keyout "$CHAT_RUN/chat.key" -out "$CHAT_RUN/chat.crt" 2>/dev/null
	keytool -importcert -noprompt -alias chat.example -file "$CHAT_RUN/chat.crt" \
		-keystore "$CHAT_RUN/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
	if [ "$(id -u)" = 0 ]; then
		chown prosody:prosody "$CHAT_RUN/chat.key" "$CHAT_RUN/chat.crt"
	fi
	"${AS_USER[@]}" env CHAT_RUN="$CHAT_RUN" prosody --config "$CFG" -D > "$CHAT_RUN/start.log" 2>&1 \
		|| { cat "$CHAT_RUN/start.log" >&2; exit 1; }
	for _ in $(seq 50); do
		listening && break
		sleep 0.2
	done
	if ! listening; then
		echo "chat server did not start; see $CHAT_RUN/start.log and $CHAT_RUN/prosody.log" >&2
		exit 1
	fi
fi

for account in "$@"; do
	prosodyctl --config "$CFG" register "${account%%/*}" chat.example "${account#*/}"
done
echo "chat server on 127.0.0.1:5222, truststore $CHAT_RUN/truststore.p12"
