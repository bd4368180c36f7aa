#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the AARs that pom.xml copied into $1, puts their
# classes.jar into the output folders (Maven puts no AAR on a class path), and runs Debian's aapt to make
# R for the app and each AAR package with resources, and the resource package ($4) that Robolectric loads.
set -euo pipefail
aars=$1 classes=$2 test_classes=$3 resource_apk=$4 r_dir=$5
framework=/usr/share/android-framework-res/framework-res.apk
main=(appcompat-v7 support-vector-drawable animated-vector-drawable support-compat support-core-ui
  support-core-utils support-fragment support-media-compat volley)
mkdir -p "$classes" "$test_classes" "$r_dir"
for a in "${main[@]}" monitor; do
  mkdir -p "$aars/$a" && (cd "$aars/$a" && jar xf "../$a.aar")
done
for a in "${main[@]}"; do (cd "$classes" && jar xf "$aars/$a/classes.jar"); done
(cd "$test_classes" && jar xf "$aars/monitor/classes.jar")
res=()
for a in "${main[@]}"; do [ -d "$aars/$a/res" ] && res+=(-S "$aars/$a/res"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -A src/main/assets \
  -S src/main/res "${res[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.graphics.drawable:android.support.graphics.drawable.animated \
  -J "$r_dir" -F "$resource_apk"
