#!/usr/bin/env python3
"""Android build step for a plain Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks the classes (classes.jar + libs/*.jar) of every AAR on the runtime class path into
   target/classes, and of the test-only AARs (androidx.test:monitor, ...) into target/test-classes.
2. Extracts every AAR's res/ dir and rewrites what Debian's aapt (v1, linking against the
   API-29 framework-res.apk) cannot take: framework attrs/resources newer than API 29
   (android:lStar, @android:color/system_*), and aapt2-only syntax (<macro>, <id name=/>,
   <dimen>30%</dimen>, format= on android: attrs in styleables, forward @id references).
   Every change is listed in <work>/res-filter-report.txt.
3. Runs aapt: app res + all AAR res -> the app's R.java and a binary resource apk.
4. Gives every library package an R whose inner classes extend the app's (see 3b), compiles
   them with javac into target/classes (kotlinc/javac then read them as binaries).
5. Writes com/android/tools/test_config.properties for Robolectric.

Standard library only.  Re-running with unchanged inputs is a no-op (stamp file).
"""
import argparse
import hashlib
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile
from xml.dom import minidom

# format given to a placeholder app attr that replaces an unknown android: attr in a
# <declare-styleable>, so that R.styleable.<Styleable>_android_<attr> still exists.
PLACEHOLDER_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction"
REF_RE = re.compile(r"([@?])\*?\+?android:(?:([A-Za-z]+)/)?([A-Za-z0-9_.]+)")


def log(msg):
    print("[android-prep] " + msg, flush=True)


def read_list(path):
    """A file written by dependency:build-classpath (path-separator separated)."""
    if not path or not os.path.exists(path):
        return []
    text = open(path, encoding="utf-8").read().strip()
    return [p for p in text.split(os.pathsep) if p] if text else []


def framework_public(aapt, framework):
    out = subprocess.run([aapt, "dump", "resources", framework], check=True,
                         capture_output=True, text=True).stdout
    pub = set()
    for m in re.finditer(r"spec resource 0x[0-9a-f]+ android:(\w+)/(\S+): flags=0x([0-9a-f]+)", out):
        if int(m.group(3), 16) & 0x40000000:
            pub.add((m.group(1), m.group(2)))
    if not pub:
        sys.exit("android-prep: no public resources read from " + framework)
    return pub


MACRO_RE = re.compile(r"@macro/([A-Za-z0-9_.]+)")
# value put in place of a reference to a framework resource that API 29 lacks
# (e.g. @android:color/system_accent1_500, API 31): keeps every library resource defined
PLACEHOLDER = {"color": "#ff808080", "dimen": "0dp", "drawable": "@android:color/transparent",
               "integer": "0", "bool": "false", "string": ""}


class ResFilter:
    def __init__(self, pub):
        self.pub = pub
        self.changes = []  # (file, what)
        self.macro_uses = 0
        self.macros = {}   # aapt2 <macro name="x">value</macro>; aapt v1 has none -> expand @macro/x

    def collect_macros(self, values_file):
        raw = open(values_file, "rb").read()
        if b"<macro" not in raw:
            return
        doc = minidom.parseString(raw)
        for m in doc.getElementsByTagName("macro"):
            self.macros[m.getAttribute("name")] = "".join(
                n.data for n in m.childNodes if n.nodeType in (n.TEXT_NODE, n.CDATA_SECTION_NODE)).strip()

    def expand(self, value, depth=0):
        if "@macro/" not in value or depth > 10:
            return value
        return self.expand(MACRO_RE.sub(lambda m: self.macros.get(m.group(1), m.group(0)), value), depth + 1)

    def unknown_ref(self, value):
        """First android: reference in value that the framework does not know, else None."""
        for m in REF_RE.finditer(value or ""):
            kind, rtype, name = m.group(1), m.group(2), m.group(3)
            if rtype is None:
                rtype = "attr" if kind == "?" else None
            if rtype is None or rtype == "id":
                continue  # @android:id/... may be created (@+android:id); leave to aapt
            if (rtype, name) not in self.pub:
                return m.group(0)
        return None

    def substitute(self, value):
        """value with unknown framework resource refs replaced by placeholders, or None if
        some unknown ref (an attr, a style, ...) has no placeholder."""
        ok = [True]

        def repl(m):
            kind, rtype, name = m.group(1), m.group(2), m.group(3)
            if kind == "?" or rtype is None or rtype == "id" or (rtype, name) in self.pub:
                if kind == "?" and ("attr", name) not in self.pub:
                    ok[0] = False
                return m.group(0)
            if rtype in PLACEHOLDER:
                return PLACEHOLDER[rtype]
            ok[0] = False
            return m.group(0)
        new = REF_RE.sub(repl, value)
        return new if ok[0] else None

    def unknown_attr(self, name):
        if name.startswith("android:"):
            local = name[len("android:"):]
            if ("attr", local) not in self.pub:
                return local
        return None

    def _walk(self, el, rel, in_values):
        changed = False
        # attributes of this element
        for i in reversed(range(el.attributes.length)):
            a = el.attributes.item(i)
            if a.name.startswith("xmlns"):
                continue
            if "@macro/" in a.value:
                self.macro_uses += 1
                el.setAttribute(a.name, self.expand(a.value))
                a = el.getAttributeNode(a.name)
                changed = True
            bad = self.unknown_attr(a.name)
            if bad is None and not (in_values and el.tagName in ("item", "attr", "style", "declare-styleable") and a.name in ("name", "parent")):
                bad_ref = self.unknown_ref(a.value)
                if bad_ref:
                    sub = self.substitute(a.value)
                    if sub is not None:
                        self.changes.append((rel, "%s=%s -> %s" % (a.name, a.value, sub)))
                        el.setAttribute(a.name, sub)
                        changed = True
                        continue
                    bad = a.name + "=" + bad_ref
            if bad is not None:
                if in_values and el.tagName == "attr" and a.name == "name":
                    continue  # handled below
                el.removeAttribute(a.name)
                self.changes.append((rel, "removed attribute %s on <%s>" % (bad if "=" in bad else "android:" + bad, el.tagName)))
                changed = True
        for child in list(el.childNodes):
            if child.nodeType == child.TEXT_NODE and "@macro/" in child.data:
                self.macro_uses += 1
                child.data = self.expand(child.data)
                changed = True
            if child.nodeType != child.ELEMENT_NODE:
                continue
            tag = child.tagName
            name = child.getAttribute("name")
            if in_values and tag == "macro":
                el.removeChild(child)
                changed = True
                continue
            if in_values and tag == "attr" and el.tagName == "declare-styleable" and self.unknown_attr(name):
                local = name[len("android:"):]
                child.setAttribute("name", "android_" + local)
                if not child.getAttribute("format"):
                    child.setAttribute("format", PLACEHOLDER_FORMAT)
                self.changes.append((rel, "styleable %s: android:%s -> placeholder attr android_%s" % (el.getAttribute("name"), local, local)))
                changed = True
                continue
            if in_values and tag == "attr" and el.tagName == "declare-styleable" and name.startswith("android:") \
                    and child.getAttribute("format"):
                # aapt2 accepts a format on a framework attr inside a styleable, aapt v1 calls it a redefinition
                child.removeAttribute("format")
                self.changes.append((rel, "styleable %s: dropped format= on %s (aapt1 compat)" % (el.getAttribute("name"), name)))
                changed = True
            if in_values and tag == "id" and el.tagName == "resources":
                # aapt2 shorthand <id name="x"/>; aapt v1 needs <item type="id" name="x"/>
                item = child.ownerDocument.createElement("item")
                item.setAttribute("type", "id")
                item.setAttribute("name", name)
                el.replaceChild(item, child)
                self.changes.append((rel, "<id name=\"%s\"/> -> <item type=\"id\"> (aapt1 compat)" % name))
                changed = True
                continue
            if in_values and tag == "dimen" and el.tagName == "resources":
                text = "".join(n.data for n in child.childNodes if n.nodeType == n.TEXT_NODE).strip()
                if text.endswith("%"):
                    # aapt2 takes <dimen>30%</dimen>; aapt v1 only as <item type="dimen" format="fraction">
                    item = child.ownerDocument.createElement("item")
                    item.setAttribute("name", name)
                    item.setAttribute("type", "dimen")
                    item.setAttribute("format", "fraction")
                    item.appendChild(child.ownerDocument.createTextNode(text))
                    el.replaceChild(item, child)
                    self.changes.append((rel, "<dimen name=\"%s\">%s</dimen> -> <item type=\"dimen\" format=\"fraction\"> (aapt1 compat)" % (name, text)))
                    changed = True
                    continue
            if in_values and tag == "item" and self.unknown_attr(name):
                el.removeChild(child)
                self.changes.append((rel, "removed <item name=\"%s\"> from %s" % (name, el.getAttribute("name") or el.tagName)))
                changed = True
                continue
            if in_values and el.tagName in ("resources", "style"):
                text = "".join(n.data for n in child.childNodes if n.nodeType in (n.TEXT_NODE, n.CDATA_SECTION_NODE))
                bad = self.unknown_ref(text)
                if bad is None and tag == "style":
                    parent = child.getAttribute("parent")
                    if parent and not parent.startswith("@") and parent.startswith("android:"):
                        parent = "@" + parent
                    if parent:
                        pm = REF_RE.match(parent)
                        if pm and ("style", pm.group(3)) not in self.pub:
                            bad = parent
                if bad and tag != "style":
                    sub = self.substitute(text)
                    if sub is not None:
                        for n in list(child.childNodes):
                            child.removeChild(n)
                        child.appendChild(child.ownerDocument.createTextNode(sub))
                        self.changes.append((rel, "<%s name=\"%s\">%s -> %s" % (tag, name, text.strip(), sub)))
                        changed = True
                        continue
                if bad:
                    el.removeChild(child)
                    self.changes.append((rel, "removed <%s name=\"%s\"> (refers to %s)" % (tag, name, bad)))
                    changed = True
                    continue
            if self._walk(child, rel, in_values):
                changed = True
        return changed

    def filter_file(self, path, rel):
        raw = open(path, "rb").read()
        if b"android:" not in raw and b"<id " not in raw and b"macro" not in raw and b"%</dimen>" not in raw:
            return
        try:
            doc = minidom.parseString(raw)
        except Exception as e:  # not XML we can parse: leave it to aapt
            log("warning: cannot parse %s: %s" % (rel, e))
            return
        in_values = rel.split(os.sep)[1].startswith("values")
        if self._walk(doc.documentElement, rel, in_values):
            with open(path, "wb") as f:
                f.write(doc.toxml(encoding="utf-8"))

    def declare_ids(self, res_roots, out_root, label):
        """aapt v1 cannot resolve a forward @id/x to an @+id/x later in the same layout, nor
        a <public type="id"> whose id only appears as @+id/ in a layout (aapt2 can): declare
        every id used in res_roots in out_root/values/zz_aapt1_ids.xml."""
        used, declared = set(), set()
        for res_root in res_roots:
            for d, _, fs in os.walk(res_root):
                for f in fs:
                    if not f.endswith(".xml"):
                        continue
                    raw = open(os.path.join(d, f), encoding="utf-8", errors="replace").read()
                    used.update(re.findall(r"@\+?id/([A-Za-z0-9_.]+)", raw))
                    if os.path.basename(d).startswith("values"):
                        used.update(re.findall(r'<public[^>]*type="id"[^>]*name="([^"]+)"', raw))
                        used.update(re.findall(r'<public[^>]*name="([^"]+)"[^>]*type="id"', raw))
                        declared.update(re.findall(r'<item[^>]*type="id"[^>]*name="([^"]+)"', raw))
                        declared.update(re.findall(r'<item[^>]*name="([^"]+)"[^>]*type="id"', raw))
        missing = sorted(used - declared)
        if missing:
            os.makedirs(os.path.join(out_root, "values"), exist_ok=True)
            with open(os.path.join(out_root, "values", "zz_aapt1_ids.xml"), "w") as f:
                f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
                for i in missing:
                    f.write('    <item type="id" name="%s"/>\n' % i)
                f.write("</resources>\n")
            self.changes.append((label + "/values/zz_aapt1_ids.xml", "declared %d ids up front (aapt1 compat)" % len(missing)))
        return bool(missing)


def aar_package(zf):
    try:
        manifest = zf.read("AndroidManifest.xml")
    except KeyError:
        return None
    m = re.search(rb'\bpackage\s*=\s*"([^"]+)"', manifest)
    return m.group(1).decode() if m else None


class ClassMerger:
    """Merges jar contents into one class directory; concatenates META-INF/services."""

    def __init__(self, dest):
        self.dest = dest
        self.owner = {}
        self.conflicts = []

    def add_jar(self, data_or_path, origin):
        with zipfile.ZipFile(data_or_path) as jar:
            for info in jar.infolist():
                n = info.filename
                if info.is_dir() or n.upper() == "META-INF/MANIFEST.MF" or n.endswith("module-info.class"):
                    continue
                if n.startswith("META-INF/") and n.upper().endswith((".SF", ".RSA", ".DSA")):
                    continue
                out = os.path.join(self.dest, n)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                data = jar.read(info)
                if n.startswith("META-INF/services/") and os.path.exists(out):
                    old = open(out, "rb").read().splitlines()
                    new = [l for l in data.splitlines() if l not in old]
                    with open(out, "ab") as f:
                        f.write(b"\n" + b"\n".join(new) + b"\n")
                    continue
                if n in self.owner and self.owner[n] != origin and n.endswith(".class"):
                    self.conflicts.append((n, self.owner[n], origin))
                self.owner[n] = origin
                with open(out, "wb") as f:
                    f.write(data)

    def add_aar(self, aar):
        name = os.path.basename(aar)
        with zipfile.ZipFile(aar) as zf:
            names = zf.namelist()
            jars = [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
            for j in jars:
                self.add_jar(io.BytesIO(zf.read(j)), name)


def stamp_of(args, aars_main, aars_test):
    h = hashlib.sha256()
    files = [os.path.abspath(__file__), args.manifest, args.framework] + aars_main + ["--test--"] + aars_test
    for root in args.res:
        for d, _, fs in os.walk(root):
            files += [os.path.join(d, f) for f in fs]
    for f in files:
        h.update(f.encode())
        if os.path.isfile(f):
            st = os.stat(f)
            h.update(b"%d:%d" % (st.st_size, int(st.st_mtime)))
    h.update(repr(vars(args)).encode())
    return h.hexdigest()


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--aapt", default="aapt")
    ap.add_argument("--framework", default="/usr/share/android-framework-res/framework-res.apk")
    ap.add_argument("--main-aars", required=True, help="file from dependency:build-classpath (runtime scope, type aar)")
    ap.add_argument("--test-aars", help="file from dependency:build-classpath (test scope, type aar)")
    ap.add_argument("--manifest", required=True)
    ap.add_argument("--res", action="append", default=[], help="app res dir (repeatable, highest priority first)")
    ap.add_argument("--package", required=True, help="app package (R class package)")
    ap.add_argument("--classes", required=True)
    ap.add_argument("--test-classes", required=True)
    ap.add_argument("--work", required=True)
    ap.add_argument("--r-java", required=True, help="where aapt writes R.java files")
    ap.add_argument("--compile-r", action="store_true", help="javac the R.java files into --classes")
    ap.add_argument("--extra-r-package", action="append", default=[],
                    help="a package of the app's own code that imports its own R (gets an R like a library's)")
    ap.add_argument("--test-config", required=True, help="dir to write com/android/tools/test_config.properties into")
    ap.add_argument("--min-sdk", default="21")
    args = ap.parse_args()
    if not shutil.which(args.aapt) or not os.path.exists(args.framework):
        sys.exit("android-prep: needs %s and %s: apt-get install aapt android-framework-res" % (args.aapt, args.framework))

    aars_main = read_list(args.main_aars)
    main_set = {os.path.realpath(a) for a in aars_main}
    aars_test = [a for a in read_list(args.test_aars) if os.path.realpath(a) not in main_set]
    args.res = [r for r in args.res if os.path.isdir(r)]

    stamp_file = os.path.join(args.work, "stamp")
    stamp = stamp_of(args, aars_main, aars_test)
    apk = os.path.join(args.work, "resources.ap_")
    sample_file = os.path.join(args.work, "sample-class")
    sample = open(sample_file).read() if os.path.exists(sample_file) else ""
    outputs_there = os.path.exists(apk) and os.path.exists(
        os.path.join(args.test_config, "com/android/tools/test_config.properties")) and (
        not sample or os.path.exists(os.path.join(args.classes, sample)))
    if outputs_there and os.path.exists(stamp_file) and open(stamp_file).read() == stamp:
        log("up to date")
        return

    # Regenerating: start from empty class dirs.  Besides dropping classes of a removed or
    # changed library, this forces javac to recompile everything: R ids are compile-time
    # constants inlined into the callers, and maven-compiler-plugin's staleness check does
    # not notice a new R.class in its own output directory (seen: findViewById(R.id.x) -> null).
    for d in (args.classes, args.test_classes):
        shutil.rmtree(d, ignore_errors=True)
    shutil.rmtree(args.work, ignore_errors=True)
    shutil.rmtree(args.r_java, ignore_errors=True)
    os.makedirs(args.work)
    os.makedirs(args.r_java)

    # 1. classes
    merger = ClassMerger(args.classes)
    for aar in aars_main:
        merger.add_aar(aar)
    tmerger = ClassMerger(args.test_classes)
    for aar in aars_test:
        tmerger.add_aar(aar)
    for n, a, b in merger.conflicts + tmerger.conflicts:
        log("warning: %s in both %s and %s (last wins)" % (n, a, b))
    log("unpacked classes of %d main AARs into %s, %d test AARs into %s"
        % (len(aars_main), args.classes, len(aars_test), args.test_classes))

    # 2. resources
    pub = framework_public(args.aapt, args.framework)
    flt = ResFilter(pub)
    res_dirs, packages = [], []
    for aar in aars_main:
        base = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as zf:
            pkg = aar_package(zf)
            if pkg and pkg != args.package and pkg not in packages:
                packages.append(pkg)
            res_entries = [n for n in zf.namelist() if n.startswith("res/") and not n.endswith("/")]
            if not res_entries:
                continue
            dest = os.path.join(args.work, "aar-res", base)
            for n in res_entries:
                zf.extract(n, dest)
        res_dirs.append(os.path.join(dest, "res"))

    packages += [p for p in args.extra_r_package if p not in packages]

    def xml_files(res_root):
        for d, _, fs in os.walk(res_root):
            for f in sorted(fs):
                if f.endswith(".xml"):
                    yield os.path.join(d, f)

    for res_root in res_dirs + list(args.res):
        for p in xml_files(res_root):
            if os.path.basename(os.path.dirname(p)).startswith("values"):
                flt.collect_macros(p)
    for res_root in res_dirs:
        base = os.path.basename(os.path.dirname(res_root))
        for p in xml_files(res_root):
            flt.filter_file(p, os.path.join(base, os.path.relpath(p, res_root)))
        flt.declare_ids([res_root], res_root, base)
    app_res = list(args.res)
    app_ids = os.path.join(args.work, "app-ids", "res")   # extra overlay, sources stay untouched
    if flt.declare_ids(app_res, app_ids, "app-ids"):
        app_res.append(app_ids)
    if flt.macros:
        flt.changes.append(("*", "expanded %d uses of %d aapt2 <macro>s, removed the <macro> elements (aapt1 compat)"
                            % (flt.macro_uses, len(flt.macros))))
    report = os.path.join(args.work, "res-filter-report.txt")
    with open(report, "w") as f:
        for rel, what in flt.changes:
            f.write("%s: %s\n" % (rel, what))
    log("filtered %d things unknown to %s (see %s)" % (len(flt.changes), args.framework, report))

    # 3. aapt
    cmd = [args.aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "--min-sdk-version", args.min_sdk,
           "-M", args.manifest, "-I", args.framework, "-J", args.r_java, "-F", apk]
    for r in app_res + res_dirs:
        cmd += ["-S", r]
    with open(os.path.join(args.work, "aapt-command.txt"), "w") as f:
        f.write(" ".join(cmd) + "\n")
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stdout + p.stderr)
        sys.exit("android-prep: aapt failed (command in %s/aapt-command.txt)" % args.work)
    log("aapt: %d res dirs -> %s" % (len(app_res + res_dirs), apk))

    # 3b. R classes of the libraries.  aapt --extra-packages writes a full copy of the 2.6 MB
    # R.java per library (70 libraries: 180 MB, ~10 s of aapt + javac).  Instead make the app's
    # R inner classes non-final and give each library an R whose inner classes extend them:
    # the JVM resolves getstatic androidx/appcompat/R$attr.x through the superclass.
    app_r = os.path.join(args.r_java, *args.package.split("."), "R.java")
    src = open(app_r, encoding="utf-8").read()
    src = re.sub(r"/\*.*?\*/", "", src, flags=re.S)       # ~80% of aapt's R.java is javadoc
    src = re.sub(r"\n\s*\n", "\n", src)
    src = src.replace("    public static final class ", "    public static class ")
    with open(app_r, "w", encoding="utf-8") as f:
        f.write(src)
    inner = re.findall(r"^    public static class (\w+) \{", src, re.M)
    for pkg in packages:
        d = os.path.join(args.r_java, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "R.java"), "w", encoding="utf-8") as f:
            f.write("/* generated by android_prep.py: the resources of %s are those of %s.R */\n" % (pkg, args.package))
            f.write("package %s;\n\npublic final class R {\n    private R() {}\n" % pkg)
            for c in inner:
                f.write("    public static final class %s extends %s.R.%s { private %s() {} }\n" % (c, args.package, c, c))
            f.write("}\n")
    log("R: %s + %d library packages (subclass)" % (args.package, len(packages)))

    # 4. compile R
    if args.compile_r:
        r_files = []
        for d, _, fs in os.walk(args.r_java):
            r_files += [os.path.join(d, f) for f in fs if f.endswith(".java")]
        argfile = os.path.join(args.work, "javac-r.args")
        with open(argfile, "w") as f:
            f.write("\n".join('"%s"' % x for x in r_files) + "\n")
        os.makedirs(args.classes, exist_ok=True)
        subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "--release", "17", "-implicit:none",
                        "-d", args.classes, "@" + argfile], check=True)
        log("compiled %d R.java files into %s" % (len(r_files), args.classes))

    # 5. Robolectric config
    cfg_dir = os.path.join(args.test_config, "com", "android", "tools")
    os.makedirs(cfg_dir, exist_ok=True)
    with open(os.path.join(cfg_dir, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath(args.manifest))
        f.write("android_resource_apk=%s\n" % os.path.abspath(apk))
        f.write("android_custom_package=%s\n" % args.package)

    with open(sample_file, "w") as f:
        f.write(next((n for n in merger.owner if n.endswith(".class")), ""))
    with open(stamp_file, "w") as f:
        f.write(stamp)


if __name__ == "__main__":
    main()
