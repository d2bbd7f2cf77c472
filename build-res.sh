#!/bin/bash
# Run by Maven in generate-sources: unpacks the support library's AARs (classes into
# target/classes, androidx.test monitor's into target/test-classes), then makes R and the
# resource apk (with the assets) with aapt.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
RES=() PKGS=()
unpack() { # aar file, classes folder
    local d=$T/aar/$(basename "$1" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
}
for a in $T/aar-main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar-test/*.aar; do d=$T/aar/test; unzip -qo "$a" -d $d; unzip -qo $d/classes.jar -d $T/test-classes -x 'META-INF/*'; done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
