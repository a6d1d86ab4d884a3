#!/usr/bin/env bash
# Puts the classes of the AARs on the class path and runs Debian's aapt over the app's and the AARs' resources.
# $1: the build folder, $2: the main AARs, $3: the test-only AARs (class paths, ':'-separated); run by Maven.
set -euo pipefail
cd "$(dirname "$0")"
target=$1
res=(-S src/main/res)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
packages=my.com.elnefen.SSMobileWalletKit

unpack() { # $1: class path of AARs, $2: unpacked folder, $3: classes folder
  local aar name dir jar pkg
  IFS=: read -ra aars <<< "$1"
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$target/unpacked/$2/$name
    mkdir -p "$dir" "$3"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$3" || [ $? -eq 11 ]
    done
    if [ "$2" = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
      pkg=$(package "$dir")
      if [ -f "$dir/classes.jar" ] && { unzip -p "$dir/classes.jar" || true; } | grep -aq "$pkg/R\\$"; then
        packages+=":${pkg//\//.}"
      fi
    fi
  done
}

package() { # the AAR's package, as a path
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -1 | tr . /
}

unpack "${2:-}" main $target/classes
unpack "${3:-}" test $target/test-classes
rm -f $target/classes/META-INF/MANIFEST.MF $target/test-classes/META-INF/MANIFEST.MF

mkdir -p $target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" "${assets[@]}" \
  -J $target/generated-sources/r -F $target/resources.apk --custom-package com.weltero.etc --extra-packages "$packages"
