package com.samsung.sdraw;

import java.io.File;
import java.io.FilenameFilter;

// accepts the numbered bitmap .raw files, not the sprite data files
final class RawFileFilter implements FilenameFilter {
@Override
public final boolean accept(File dir, String filename) {
return !filename.equalsIgnoreCase("sprites.raw") && !filename.equalsIgnoreCase("sprites2.raw") && filename.endsWith(".raw");
}
}
