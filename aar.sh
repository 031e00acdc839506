#!/usr/bin/env bash
# Unzips each AAR's classes (and libs/*.jar) into target/classes and links all resources with aapt.
set -euo pipefail
T=target; A=$T/aar; G=$T/generated-sources/r
mkdir -p $G $T/classes $T/res
pkgs=(); res=()
for f in $A/*.aar; do
  d=${f%.aar}; [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && { res+=(-S "$d/res"); pkgs+=("$p"); }
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $G -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra:org.contentarcadeapps.plagiarismchecker" -F $T/res/resources.ap_
