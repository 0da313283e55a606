/*
 * Lists questions with their names highlighted against the current search text, and narrows them
 * with Android's Filter mechanism. performFiltering lowercases the query and stores it for
 * highlighting. It matches each question name case-insensitively as a substring against the full
 * list, then tells the listener whether nothing matched and whether the query was empty.
 * publishResults then swaps in the matched list and redraws every row. Until the first filter run,
 * the shown list is the same list object as the full one.
 */
package com.pribevan.sdk.ui.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pribevan.sdk.R;
import com.pribevan.sdk.models.Question;

import java.util.ArrayList;
import java.util.List;

class SearchableQuestionAdapter extends RecyclerView.Adapter<SearchableQuestionAdapter.QuestionViewHolder>
        implements Filterable {

    /**
     * Hex colour string handed to each row's HighlightText for the matched part of the name.
     */
    private String highlightColor = "#f1d600";
    private QuestionFilter questionFilter;
    /**
     * Full list that every filter run searches; the filtered list is always built from it, never
     * from the previous result.
     */
    private List<Question> allQuestions = new ArrayList<>();
    private final SearchResultListener listener;
    private List<Question> filteredQuestions = new ArrayList<>();
    /**
     * Lowercased search text from the last filter run; it starts empty until the first run sets
     * it.
     */
    private String query = "";

    public SearchableQuestionAdapter(List<Question> allQuestions, SearchResultListener listener) {
        this.allQuestions = allQuestions;
        this.filteredQuestions = allQuestions;
        this.questionFilter = new QuestionFilter();
        this.listener = listener;
    }

    private Question getQuestion(int position) {
        return filteredQuestions.get(position);
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuestionHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        bindQuestion(holder, position);
    }

    public QuestionViewHolder createQuestionHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_view, parent, false);
        return new QuestionViewHolder(view);
    }

    public void bindQuestion(QuestionViewHolder holder, final int position) {
        Question question = getQuestion(position);

        String name = question.name;
        // The fallback label changes only the text shown; the filter still matches on
        // question.name.
        if (name == null || name.isEmpty()) name = "Name not set";

        // Questions with no walkthrough pages get a text marker in the music view, the others the
        // play marker, so a recycled holder never keeps the previous one.
        if (question.wfScreens.size() == 0) {
            holder.musicView.setText(R.string.TEXT_A);
        } else {
            holder.musicView.setText(R.string.PLAY_CIRCLE);
        }
        holder.highlightTitle.setText(name);
        // The highlight uses the query from the last filter run, so after publishResults redraws,
        // each visible name marks the current match.
        holder.highlightTitle.setTextToHighlight(query);
        holder.highlightTitle.setTextHighlightColor(highlightColor);
        holder.highlightTitle.setCaseInsensitive(true);  // Case insensitive matching.
        holder.highlightTitle.highlight();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads filteredQuestions when the click happens, at the position captured during
                // binding.
                listener.onQuestionSelected(filteredQuestions.get(position));
            }
        });
    }

    @Override
    public Filter getFilter() {
        return questionFilter;
    }

    @Override
    public int getItemCount() {
        return filteredQuestions.size();
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        public final HighlightText highlightTitle;
        private final TextView musicView;

        public QuestionViewHolder(View view) {
            super(view);
            highlightTitle = (HighlightText) view.findViewById(R.id.txt_help_title);
            musicView = (TextView) view.findViewById(R.id.img_music);
        }
    }

    private class QuestionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            String questionName = charSequence.toString().toLowerCase();
            query = questionName;
            FilterResults result = new FilterResults();

            // Refers to the same list as allQuestions; nothing is copied.
            List<Question> allQuestionsCopy = allQuestions;
            final int count = allQuestionsCopy.size();

            // Sized to the full count, which is the most a result can hold, so the list never
            // grows while filling.
            final ArrayList<Question> newList = new ArrayList<>(count);

            for (int i = 0; i < count; i++) {
                if (allQuestionsCopy.get(i).name.toLowerCase().contains(questionName)) {
                    newList.add(allQuestionsCopy.get(i));
                }
            }

            result.values = newList;
            result.count = newList.size();

            if (result.count == 0) {
                listener.onSearchResult(true, questionName.isEmpty());
            } else {
                listener.onSearchResult(false, questionName.isEmpty());
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence s, FilterResults results) {
            // The cast matches the ArrayList that performFiltering stored in results.values.
            filteredQuestions = (ArrayList<Question>) results.values;
            notifyDataSetChanged();
        }
    }

    public interface SearchResultListener {
        void onQuestionSelected(Question question);

        void onSearchResult(boolean noResults, boolean emptyQuery);
    }
}
