package version;

/**
 * Local and remote module versions and which to use: -1 local, 1 remote, 0 none known.
 */
public class VersionSelection {

    public int localVersion;
    public int remoteVersion;
    public int selection;
}
