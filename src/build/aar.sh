#!/usr/bin/env bash
# Helper run by Maven (exec-maven-plugin).
#   aar.sh explode <jar-tool> <dir with *.aar> <out dir>
#       unpacks classes.jar, libs/, res/, AndroidManifest.xml of each AAR into <out dir>/<aar name>/
#   aar.sh aapt <basedir> <build dir> <manifest> <framework-res.apk> [extra R package]
#       compiles src/main/res + every exploded AAR's res/ into R.java and target/resources.ap_
set -euo pipefail
cmd="$1"; shift
case "$cmd" in
explode)
  JAR="$1"; IN="$2"; OUT="$3"
  mkdir -p "$OUT"
  for f in "$IN"/*.aar; do
    [ -e "$f" ] || continue
    d="$OUT/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && "$JAR" xf "$f" classes.jar AndroidManifest.xml res libs)
    fi
  done
  ;;
aapt)
  BASE="$1"; OUT="$2"; MANIFEST="$3"; FRAMEWORK="$4"; EXTRA="${5:-}"
  GEN="$OUT/generated-sources/r"
  rm -rf "$GEN"; mkdir -p "$GEN"
  args=(package -f -m --auto-add-overlay --no-version-vectors
        -M "$MANIFEST" -I "$FRAMEWORK" -J "$GEN" -F "$OUT/resources.ap_"
        -S "$BASE/src/main/res")
  pkgs=()
  [ -n "$EXTRA" ] && pkgs+=("$EXTRA")
  for dir in "$OUT"/aar/*/; do
    dir="${dir%/}"
    [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    args+=(-S "$dir/res")
    [ -n "$pkg" ] && pkgs+=("$pkg")
  done
  [ ${#pkgs[@]} -gt 0 ] && args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
  echo "aapt ${args[*]}"
  exec aapt "${args[@]}"
  ;;
*) echo "usage: aar.sh explode|aapt ..." >&2; exit 2 ;;
esac
