package app.core;

/** Marks the activity whose toolbars a ToolbarClickListener2 drives. */
public interface ToolbarListener {
}
