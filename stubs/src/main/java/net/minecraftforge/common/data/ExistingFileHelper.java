// Stand-in for Forge's ExistingFileHelper: data generators' check for existing files (none are checked here).
package net.minecraftforge.common.data;

public class ExistingFileHelper {
}
