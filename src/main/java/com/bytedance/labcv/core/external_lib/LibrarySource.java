/*
 * Hook for renaming a library before loading and reacting after.
 */
package com.bytedance.labcv.core.external_lib;

public interface LibrarySource {
     String transformLibrary(String libName);
     void afterLibraryLoaded(String libName);
}
