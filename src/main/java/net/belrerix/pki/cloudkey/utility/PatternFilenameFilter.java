/*
 * Accepts only regular files whose whole name matches the regex, falling back to ".*" when the
 * pattern is null or empty. Directories are therefore always rejected, unlike in FileUtil2. The
 * pattern is compiled on each call, so an invalid regex throws PatternSyntaxException at the first
 * accept.
 */
package net.belrerix.pki.cloudkey.utility;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * 按pattern过滤普通文件的过滤器
 */
public final class PatternFilenameFilter implements FilenameFilter {
    final String pattern;

    public PatternFilenameFilter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean accept(File file, String s) {
        Pattern patternMatcher = Pattern.compile(TextUtils.isEmpty(pattern) ? ".*" : pattern);

        return new File(file, s).isFile() && patternMatcher.matcher(s).matches();
    }
}
