// Android part of the Maven build, run by gmavenplus at generate-sources:
// puts each AAR's classes.jar on the class paths, merges the AARs' manifests into the app's,
// builds the resource table and R classes with Debian's aapt2 and tells Robolectric where they are.
import groovy.xml.XmlParser
import groovy.xml.XmlNodePrinter
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def appPackage = 'com.quametia.store'
// The first commit keeps its own R classes for these packages; their numbers are pinned below.
def keptR = ['androidx.cardview': 'src/main/java/androidx/cardview/R.java',
             'androidx.lifecycle.process': 'src/main/java/androidx/lifecycle/process/R.java']
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
def base = project.basedir
def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
def flatDir = new File(target, 'aapt2')
def genDir = new File(target, 'generated-sources/r')
[aarDir, flatDir, genDir].each { it.mkdirs() }

def run = { List<String> cmd ->
    def proc = cmd.execute()
    def out = new StringBuilder(), err = new StringBuilder()
    proc.waitForProcessOutput(out, err)
    if (proc.exitValue() != 0) throw new IllegalStateException("${cmd.take(2).join(' ')} failed:\n$err$out")
}
def unzip = { File zip, File dir ->
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { entry ->
            def out = new File(dir, entry.name)
            out.parentFile.mkdirs()
            out.withOutputStream { it << z.getInputStream(entry) }
        }
    }
}
def nameOf = { node -> node.attribute('android:name') }

def libFlats = []
def libPackages = []
def libManifests = []
project.artifacts.findAll { it.type == 'aar' }.sort { it.id }.each { artifact ->
    def dir = new File(aarDir, "${artifact.groupId}-${artifact.artifactId}-${artifact.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(artifact.file, dir)
    artifact.file = new File(dir, 'classes.jar')
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.language = 'java'
    handler.extension = 'jar'
    artifact.artifactHandler = handler

    def manifest = new XmlParser(false, false).parse(new File(dir, 'AndroidManifest.xml'))
    libManifests << manifest
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.listFiles()) {
        def flat = new File(flatDir, dir.name + '.zip')
        if (!flat.exists()) run(['aapt2', 'compile', '--dir', res.path, '-o', flat.path])
        libFlats << flat
        if (!keptR.containsKey(manifest.@package)) libPackages << manifest.@package
    }
}

// Manifest: the app's own, plus the permissions and application entries of the libraries.
def app = new XmlParser(false, false).parse(new File(base, 'src/main/AndroidManifest.xml'))
def application = app.application[0]
def known = [] as Set
app.each { known << it.name() + ':' + nameOf(it) }
application.each { known << it.name() + ':' + nameOf(it) }
libManifests.each { lib ->
    lib.'uses-permission'.each { perm ->
        if (known.add('uses-permission:' + nameOf(perm))) app.children().add(0, perm)
    }
    lib.application.each { libApp ->
        libApp.each { entry ->
            def key = entry.name() + ':' + nameOf(entry)
            if (known.add(key)) {
                application.append(entry)
            } else {
                def same = application.find { it.name() + ':' + nameOf(it) == key }
                entry.each { child -> same?.append(child) }
            }
        }
    }
}
def mergedDir = new File(target, 'merged')
mergedDir.mkdirs()
def merged = new File(mergedDir, 'AndroidManifest.xml')
app.depthFirst().each { node -> node.attributes().keySet().removeAll { it.toString().startsWith('tools:') } }
def writer = new StringWriter()
new XmlNodePrinter(new PrintWriter(writer)).print(app)
merged.text = writer.toString().replace('${applicationId}', appPackage)

// Resource ids that the kept R classes already hold.
def stableIds = new File(target, 'stable-ids.txt')
stableIds.text = keptR.values().collect { path ->
    def type = null
    new File(base, path).readLines().findResults { line ->
        def cls = line =~ /class (\w+) \{/
        if (cls) type = cls[0][1]
        def field = line =~ /int (\w+) = (\d+);/
        field && type != 'styleable' ? "$appPackage:$type/${field[0][1]} = 0x${Integer.toHexString(field[0][2] as int)}" : null
    }
}.flatten().join('\n') + '\n'

def appFlat = new File(flatDir, 'app.zip')
appFlat.delete()
run(['aapt2', 'compile', '--dir', new File(base, 'src/main/res').path, '-o', appFlat.path])
def apk = new File(target, 'resources.apk')
def link = ['aapt2', 'link', '-I', frameworkRes, '--manifest', merged.path, '--java', genDir.path,
            '--auto-add-overlay', '--stable-ids', stableIds.path, '-o', apk.path]
if (libPackages) link += ['--extra-packages', libPackages.unique().join(':')]
(libFlats + [appFlat]).each { link += ['-R', it.path] }
genDir.deleteDir()
genDir.mkdirs()
run(link)

project.addCompileSourceRoot(genDir.path)
project.addTestCompileSourceRoot(new File(base, 'stubs').path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${merged.path}\nandroid_resource_apk=${apk.path}\n" +
        "android_custom_package=$appPackage\n"
