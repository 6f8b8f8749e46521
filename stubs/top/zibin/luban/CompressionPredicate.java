// Replacement for Luban (top.zibin:Luban, not served by Maven Central): decides per path whether an
// image is compressed (true) or handed back as it is (false).
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
