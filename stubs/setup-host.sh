#!/usr/bin/env bash
# Host setup for the build and the app's runs (not part of the app): installs Debian's aapt and framework
# resources (the build's R and resources.ap_), and maps the name that the app's own online check reaches (DNS of
# www.stackoverflow.com) to this machine, when any of these is absent.
set -e
missing=""
command -v aapt >/dev/null || missing="$missing aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing="$missing android-framework-res"
if [ -n "$missing" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi
grep -qE "[[:space:]]www.stackoverflow.com([[:space:]]|\$)" /etc/hosts || echo "127.0.0.1 www.stackoverflow.com" >> /etc/hosts
