/*
 * Value object pairing a process id with a uuid string, equal only when both match. The
 * two-argument constructor rejects a null uuid. The three-argument one, used by deserialization,
 * requires both fields to have been seen.
 */
package app.core;

public final class ProcessData {
    public static final CompanionHolder Companion = new CompanionHolder();

    public final String uuid;

    public final int pid;

    public ProcessData(int pid, String uuid) {
        Validators.checkParameterNotNull(uuid, "uuid");
        this.pid = pid;
        this.uuid = uuid;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ProcessData)) {
            return false;
        }

        ProcessData processData = (ProcessData) obj;

        if (this.pid != processData.pid) {
            return false;
        }

        return Validators.areEqual(this.uuid, processData.uuid);
    }

    @Override
    public final int hashCode() {
        // Consistent with equals: pid 2 with uuid hash h gives 62 + h.
        return (this.pid * 31) + this.uuid.hashCode();
    }

    @Override
    public final String toString() {
        return "ProcessData(pid=" + this.pid + ", uuid=" + this.uuid + ')';
    }

    // Used by deserialization; seenFields is the bit mask of fields that were present.
    public ProcessData(String uuid, int seenFields, int pid) {
        // Both low bits must be set; a mask of 1 or 2 means one field was absent.
        if ((seenFields & 3) == 3) {
            this.pid = pid;
            this.uuid = uuid;
        } else {
            ComparisonUtil.throwMissingFields(seenFields, 3, ProcessDataSerializer.INSTANCE.getDescriptor());
            // Ends this path, so the final fields need no assignment on it.
            throw null;
        }
    }

}
