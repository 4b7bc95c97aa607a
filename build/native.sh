#!/usr/bin/env bash
# Builds the stand-in for the PKI SDK's native library (stubs/native) into TARGET/native/libBelrerixJCrypto.so.
# Usage: build/native.sh ROOT TARGET. JNI headers come from JAVA_HOME or the javac on the PATH.
set -euo pipefail
root=$1
out=$2/native
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$out/libBelrerixJCrypto.so" "$root"/stubs/native/*.c
