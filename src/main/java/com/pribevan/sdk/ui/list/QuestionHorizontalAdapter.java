/*
 * Binds one category's questions to rows. Each row shows the question's name and a glyph telling
 * walkthrough questions from text-only ones. A tap passes that row's question to the listener
 * given at construction. The constructor copies the given list into its own and drops nulls, so
 * positions count only real questions and later changes to the caller's list do not show here.
 */
package com.pribevan.sdk.ui.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevan.sdk.R;
import com.pribevan.sdk.models.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of one category, one row each; a tap on a row hands its question to the listener.
 */
class QuestionHorizontalAdapter extends RecyclerView.Adapter<QuestionHorizontalAdapter.QuestionViewHolder> {

    private final List<Question> questions = new ArrayList<>();
    private final QuestionClickListener listener;

    /**
     * Null entries, which the cache gives for ids it doesn't know, are left out.
     */
    public QuestionHorizontalAdapter(List<Question> questions, QuestionClickListener listener) {
        for (Question question : questions) {
            if (question != null) {
                this.questions.add(question);
            }
        }
        this.listener = listener;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_view, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        // Final so the click listener below keeps this binding's question; a recycled holder gets
        // a new listener on every bind, so a tap never reaches a question the row showed before.
        final Question question = questions.get(position);
        holder.title.setText(question.name);
        // A question without walkthrough steps is text only.
        holder.musicView.setText(question.wfScreens.isEmpty() ? R.string.TEXT_A : R.string.PLAY_CIRCLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQuestionClicked(question);
            }
        });
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        private final HighlightText title;
        private final TextView musicView;

        QuestionViewHolder(View view) {
            super(view);
            // The cast means item_help_view must use HighlightText for this id, or creating a
            // holder throws ClassCastException.
            title = (HighlightText) view.findViewById(R.id.txt_help_title);
            musicView = (TextView) view.findViewById(R.id.img_music);
        }
    }

    public interface QuestionClickListener {
        void onQuestionClicked(Question question);
    }
}
