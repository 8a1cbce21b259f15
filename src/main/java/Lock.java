/**
 * Shared by a replication and the copy it made last; the replication fires again only once a
 * capability of that copy has cleared val.
 */
class Lock
{
    /**
     * Capability.copy gives every copied replication its own Lock, starting false.
     */
    boolean val;

    Lock(boolean v)
    {
        val = v;
    }
}
