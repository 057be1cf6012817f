package unnamed;

/**
 * One entry of a ZIP archive read by ZipReader.
 */
final class ZipFileEntry
{
    String name;
}
