/*
 * Shows the answering rules in a full-height bottom sheet and lets the user reorder them. The list
 * mirrors the helper's LiveData: each delivery replaces the local copy and hides the spinner, and
 * the first load starts as the view is created. A reorder changes the local list at once, submits
 * the whole new order to the shared worker as task 10, and keeps the spinner up until the helper
 * delivers the list again. Tapping a row opens that rule in a separate details sheet.
 */
package app.settings;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

import java.util.ArrayList;

import app.belneno.AnsweringRuleHelper;
import app.chat.TaskRunnable;
import app.session.ConfirmationOption;

/**
 * The answering rules of the user, in priority order, as read by AnsweringRuleHelper
 * ({@code object=belneno&action=read}). A row opens the rule's details; its arrows move it one
 * place up or down, and the new order is sent ({@code action=reorder}) and read back.
 */
public class AnsweringRulesFragment extends BottomSheetDialogFragment {
    public RecyclerView list;
    public TextView emptyText;
    public ProgressBar progressBar;
    /**
     * The adapter reads this list directly; only the observer and move change it, both on the UI
     * thread.
     */
    public final ArrayList<ConfirmationOption> rules = new ArrayList<>();
    public AnsweringRuleHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_answering_rules, container, false);
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.answering_rules_title);
        toolbar.setNavigationIcon(R.drawable.arrow_left);
        toolbar.setNavigationOnClickListener(v -> dismiss());
        list = root.findViewById(R.id.answering_rules_list);
        emptyText = root.findViewById(R.id.answering_rules_empty);
        progressBar = root.findViewById(R.id.answering_rules_progress);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RuleAdapter());

        helper = AnsweringRuleHelper.getInstance((Application) requireContext().getApplicationContext());
        // Tied to the view's lifecycle, so the observer is dropped when the view is destroyed.
        helper.rules.observe(getViewLifecycleOwner(), loaded -> {
            rules.clear();
            // A null delivery counts as no rules and shows the empty text.
            if (loaded != null) {
                rules.addAll(loaded);
            }
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(rules.isEmpty() ? View.VISIBLE : View.GONE);
            list.getAdapter().notifyDataSetChanged();
        });
        progressBar.setVisibility(View.VISIBLE);
        helper.loadAnsweringRules();
        return root;
    }

    /** The sheet opens at full height, so every rule shows. */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() instanceof BottomSheetDialog) {
            ((BottomSheetDialog) getDialog()).getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /** Moves a rule one place and sends the new order; the list is read again afterwards. */
    public void move(int from, int to) {
        // Rejects NO_POSITION (-1) from a row that is leaving the list, and any move past either
        // end, so a stale arrow click does nothing.
        if (from < 0 || to < 0 || from >= rules.size() || to >= rules.size()) {
            return;
        }
        // Remove-then-insert moves one row: moving from 0 to 1 turns A, B, C into B, A, C.
        ConfirmationOption rule = rules.remove(from);
        rules.add(to, rule);
        list.getAdapter().notifyItemMoved(from, to);
        progressBar.setVisibility(View.VISIBLE);
        // A copy is sent, so a later move or delivery that changes rules does not alter the order
        // the worker sends.
        LinphoneActivity.t0.submit(new TaskRunnable(helper, 10, new ArrayList<>(rules)));
    }

    public void open(ConfirmationOption rule) {
        AnsweringRuleInfoFragment fragment = new AnsweringRuleInfoFragment();
        Bundle args = new Bundle();
        // Passed as a Serializable argument, so the details sheet gets the rule back even if it is
        // recreated.
        args.putSerializable("answering_rule", rule);
        fragment.setArguments(args);
        fragment.show(getParentFragmentManager(), "answering_rule_info_fragment");
    }

    @Override
    public void onDestroyView() {
        // Clears the service's settings-open flag when this sheet's view goes away.
        LinphoneService.setSettingsOpen(false);
        super.onDestroyView();
    }

    final class RuleAdapter extends RecyclerView.Adapter<RuleHolder> {
        @NonNull
        @Override
        public RuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RuleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answering_rule, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RuleHolder holder, int position) {
            ConfirmationOption rule = rules.get(position);
            holder.name.setText(rule.name);
            // When selected is set, the disabled label wins; otherwise persistent gives active,
            // and when neither is set the row shows enabled.
            int state = rule.selected ? R.string.answering_rule_disabled
                    : rule.persistent ? R.string.answering_rule_active : R.string.answering_rule_enabled;
            holder.state.setText(state);
            // The first row cannot move up and the last cannot move down.
            holder.up.setEnabled(position > 0);
            holder.down.setEnabled(position < rules.size() - 1);
        }

        @Override
        public int getItemCount() {
            return rules.size();
        }
    }

    final class RuleHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;
        final View up;
        final View down;

        RuleHolder(View view) {
            super(view);
            name = view.findViewById(R.id.rule_row_name);
            state = view.findViewById(R.id.rule_row_state);
            up = view.findViewById(R.id.rule_move_up);
            down = view.findViewById(R.id.rule_move_down);
            view.setOnClickListener(v -> {
                // The position is read at click time rather than bind time, so it stays correct
                // after moves; NO_POSITION means the row is leaving the list.
                int at = getBindingAdapterPosition();
                if (at != RecyclerView.NO_POSITION) {
                    open(rules.get(at));
                }
            });
            // Both arrows go through move, which checks the bounds.
            up.setOnClickListener(v -> move(getBindingAdapterPosition(), getBindingAdapterPosition() - 1));
            down.setOnClickListener(v -> move(getBindingAdapterPosition(), getBindingAdapterPosition() + 1));
        }
    }
}
