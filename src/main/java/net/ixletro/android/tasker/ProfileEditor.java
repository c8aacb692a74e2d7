package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's profile editing: a new profile from its first context's kind, that context's
 * editor and then its enter task (TaskSelect); more contexts, the exit task, enable and disable,
 * and the properties (priority, cooldown, limit) from the profile's menu; a tap on a context
 * edits it. Each editor hands its context back here, which puts it into the profile and saves.
 */
public class ProfileEditor {
    /** Request codes of the activities started from here. */
    static final int REQUEST_STATE = 101;
    static final int REQUEST_EVENT = 102;
    static final int REQUEST_TASK = 103;

    /** Context kinds offered, by type code: app, time, day, location, state, event. */
    static final int[] KINDS = { 0, 1, 2, 3, 4, 7 };

    private final Tasker tasker;
    private final Resources res;

    /** The profile an editor or the task picker works for; a new profile is not stored yet. */
    private TaskerProfile pending;
    /** Project a new profile goes into, -1 when pending is already stored. */
    private int pendingProject = -1;
    /** Task slot the task picker fills: 0 enter, 1 exit. */
    private int pendingSlot = 0;
    /** Type of the context an editor has open, -1 for a new context. */
    private int editingType = -1;

    public ProfileEditor(Tasker tasker) {
        this.tasker = tasker;
        this.res = tasker.getResources();
        // the state and event pickers and labels need the names, orders and availability
        TaskerStates.loadNames(tasker);
        TaskerStates.sortStateIds(tasker);
        TaskerStates.updateAvailability(tasker, false);
        EventSpecs.loadEventNames(tasker);
        EventSpecs.initCategories(tasker);
        EventSpecs.updateUnavailableEvents(tasker, false);
    }

    /**
     * A new profile in the project: its first context's kind is picked and edited; the profile
     * is stored, enabled, once that context is done.
     */
    public void newProfile(int project) {
        pending = new TaskerProfile(tasker, tasker.data.newProfileId());
        pending.setActiveFlag(true);
        pendingProject = project;
        pickKind(pending);
    }

    /**
     * Offers the kinds the profile can still take (one context per kind, three states).
     */
    void pickKind(final TaskerProfile p) {
        final List<Integer> types = new ArrayList<Integer>();
        List<String> names = new ArrayList<String>();
        for (int type : KINDS) {
            if (type == 4 ? freeStateType(p) == -1 : p.hasTask(type))
                continue;
            types.add(type);
            names.add(TaskerContext.nameForType(res, type));
        }
        int[] icons = new int[types.size()];
        for (int i = 0; i < icons.length; i++)
            icons[i] = TaskerContext.iconForType(types.get(i));
        final RadioDialog dialog = new RadioDialog(tasker, R.string.dialog_title_context);
        dialog.setItemIconIds(names.toArray(new String[names.size()]), icons);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                int i = dialog.getSelectedIndex();
                if (i >= 0 && i < types.size())
                    editContext(p, types.get(i), null);
            }
        });
        dialog.show();
    }

    /**
     * A tap on a profile's context opens that context's editor.
     */
    public void editContext(TaskerProfile p, int type) {
        pending = p;
        pendingProject = -1;
        editContext(p, type, p.getTaskOfType(type));
    }

    /**
     * Opens the editor of the kind; current is the context to edit, null for a new one.
     */
    void editContext(final TaskerProfile p, int type, TaskerContext current) {
        pending = p;
        editingType = current == null ? -1 : type;
        switch (type) {
            case 0:
                pickApp(p, (AppContext) current);
                break;
            case 1: {
                final TimeSelectDialog dialog = new TimeSelectDialog(tasker);
                dialog.setTimeRange(current == null ? null : ((TimeRange) current).copy());
                final boolean[] cancelled = { false };
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancelled[0] = true;
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (!cancelled[0])
                            contextDone(p, dialog.getTimeRange());
                    }
                });
                dialog.show();
                break;
            }
            case 2: {
                final DaySelectDialog dialog = new DaySelectDialog(tasker);
                dialog.setDayState(current == null ? null : ((DayState) current).copy());
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (dialog.isAccepted())
                            contextDone(p, dialog.getDayState());
                    }
                });
                dialog.show();
                break;
            }
            case 3: {
                final LocationSelectDialog dialog = new LocationSelectDialog(tasker);
                dialog.setLocation((GeoUtils) current);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (dialog.getLocation() != null)
                            contextDone(p, dialog.getLocation());
                    }
                });
                dialog.show();
                break;
            }
            case 7:
                if (current != null)
                    startEditor(EventEdit.class, REQUEST_EVENT, current);
                else {
                    final ActionSelectDialog dialog = new ActionSelectDialog(tasker);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            if (dialog.getSelectedId() != -1)
                                startEditor(EventEdit.class, REQUEST_EVENT, dialog.getSelectedId());
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                if (current != null)
                    startEditor(StateEdit.class, REQUEST_STATE, current);
                else {
                    final ActionPickerDialog2 dialog = new ActionPickerDialog2(tasker);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            if (dialog.getSelectedId() != -1)
                                startEditor(StateEdit.class, REQUEST_STATE, dialog.getSelectedId());
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    /**
     * The app picker; the app picked joins the context's apps (a new context when none).
     */
    private void pickApp(final TaskerProfile p, final AppContext current) {
        final AppSelectDialog dialog = new AppSelectDialog(tasker);
        dialog.load();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                SelectedApp app = dialog.getSelection();
                if (app == null)
                    return;
                ActionDataReader packed = current == null
                        ? new ActionDataReader(AppContext.elementName(), AppContext.elementVersion())
                        : current.createTab(0);
                int n = current == null ? 0 : current.getPackageCount();
                for (int i = 0; i < n; i++)
                    if (app.getPackage().equals(current.getPackage(i)))
                        return;
                packed.putString(ActionDataReader.argKey("pkg", n), app.getPackage());
                packed.putString(ActionDataReader.argKey("cls", n), app.getClassName());
                packed.putString(ActionDataReader.argKey("lbl", n), app.getLabel());
                contextDone(p, new AppContext(packed));
            }
        });
        dialog.show();
    }

    private void startEditor(Class editor, int request, TaskerContext current) {
        Intent intent = new Intent(tasker, editor);
        intent.putExtra(StateEdit.EXTRA_CONTEXT, ((TabFactory) current).createTab(0).toBundle());
        tasker.startActivityForResult(intent, request);
    }

    private void startEditor(Class editor, int request, int code) {
        tasker.startActivityForResult(new Intent(tasker, editor).putExtra(StateEdit.EXTRA_CODE, code), request);
    }

    /**
     * The first state type (4, 5, 6) the profile has free, -1 when it holds three states.
     */
    static int freeStateType(TaskerProfile p) {
        for (int t = 4; t < 4 + TaskerContext.stateSlotCount(); t++)
            if (!p.hasTask(t))
                return t;
        return -1;
    }

    /**
     * An editor's context goes into the profile, replacing the one of its type. A new profile is
     * stored now and its enter task asked for.
     */
    void contextDone(TaskerProfile p, TaskerContext tc) {
        p.putTask(tc);
        if (pendingProject >= 0) {
            TaskerData data = tasker.data;
            data.addProfile(p);
            data.getProject(pendingProject).addProfile(p.getId());
            pendingProject = -1;
            pickTask(p, 0);
        }
        tasker.data.markDirty();
        tasker.updateDisplay();
    }

    /**
     * The task picker (or a new task) for the slot: 0 enter, 1 exit.
     */
    void pickTask(TaskerProfile p, int slot) {
        pending = p;
        pendingSlot = slot;
        tasker.startActivityForResult(new Intent(tasker, TaskSelect.class), REQUEST_TASK);
    }

    /**
     * The results of the state and event editors and the task picker.
     */
    public void onActivityResult(int request, int result, Intent intent) {
        if (result != Activity.RESULT_OK || intent == null || pending == null)
            return;
        if (request == REQUEST_TASK) {
            Task task = tasker.data.findByName(intent.getStringExtra(TaskSelect.EXTRA_TASK_NAME));
            if (task != null) {
                pending.setTaskId(pendingSlot, task.getId());
                tasker.data.markDirty();
                tasker.updateDisplay();
            }
            return;
        }
        Bundle packed = intent.getBundleExtra(StateEdit.EXTRA_CONTEXT);
        if (request == REQUEST_EVENT)
            contextDone(pending, new EventContext(new ActionDataReader(packed)));
        else if (request == REQUEST_STATE) {
            TaskState state = new TaskState(new ActionDataReader(packed));
            // an edited state keeps its slot, a new one takes the first free one
            int type = editingType != -1 ? editingType : freeStateType(pending);
            if (type == -1)
                return;
            state.setType(type);
            contextDone(pending, state);
        }
    }

    /**
     * The entries this class adds to a profile's menu.
     */
    public List<String> menuEntries(TaskerProfile p) {
        List<String> entries = new ArrayList<String>();
        entries.add(res.getString(R.string.menu_add_context));
        entries.add(res.getString(R.string.menu_exit_task));
        entries.add(res.getString(p.isActive2() ? R.string.menu_disable : R.string.menu_enable));
        entries.add(res.getString(R.string.menu_properties));
        return entries;
    }

    /**
     * Runs the entry of menuEntries at index; false for an index that is not one of them.
     */
    public boolean onMenuEntry(TaskerProfile p, int index) {
        switch (index) {
            case 0:
                pendingProject = -1;
                pickKind(p);
                return true;
            case 1:
                pickTask(p, 1);
                return true;
            case 2:
                p.setActiveFlag(!p.isActive2());
                tasker.data.markDirty();
                tasker.updateDisplay();
                return true;
            case 3:
                showProperties(p);
                return true;
            default:
                return false;
        }
    }

    /**
     * Priority, cooldown (seconds), and the run limit with the runs left of the profile.
     */
    void showProperties(final TaskerProfile p) {
        final BaseDialog dialog = new BaseDialog(tasker);
        dialog.setTitle(R.string.menu_properties);
        dialog.setContentView(R.layout.profileproperties);
        final EditText priority = (EditText) dialog.findViewById(R.id.priority_text);
        final EditText cooldown = (EditText) dialog.findViewById(R.id.cooldown_text);
        final CheckBox limit = (CheckBox) dialog.findViewById(R.id.checkbox_limit);
        final EditText repeats = (EditText) dialog.findViewById(R.id.repeats_text);
        priority.setText(Integer.toString(p.getPriority()));
        cooldown.setText(Integer.toString(p.getCooldown()));
        limit.setChecked(p.isLimited());
        repeats.setText(Integer.toString(p.getRepeatCount()));
        dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] values = new int[3];
                EditText[] edits = { priority, cooldown, repeats };
                try {
                    for (int i = 0; i < 3; i++)
                        values[i] = Integer.parseInt(TaskerUtils.getTrimmedText(edits[i]));
                } catch (NumberFormatException e) {
                    TaskerUtils.showErrorRes(tasker, R.string.error_profile_number);
                    return;
                }
                p.setPriority(values[0]);
                p.setCooldown(values[1]);
                p.setRepeatCount(values[2]);
                p.setLimited(limit.isChecked());
                tasker.data.markDirty();
                tasker.updateDisplay();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
