#!/usr/bin/env bash
# Build step, run by exec-maven-plugin in generate-sources. Maven puts no AAR on a class path: this
# unzips the classes of the AARs that maven-dependency-plugin copied to target/aar (the app's into
# target/classes, the test-only ones into target/test-classes), then runs aapt for R and for the
# resource package that Robolectric loads. $1 is the framework-res.apk to link against.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes test-classes generated-sources/r
res=() packages=()
for aar in aar/main/*.aar aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  case $aar in
    aar/main/*) out=classes ;;
    *) [ -e "aar/main/$name.aar" ] && continue; out=test-classes ;;
  esac
  dir=aar/unpacked/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
  done
  if [ $out = classes ] && [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I "$1" --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
