/*
 * Shows a vertical list of question groups, each row holding a title and a nested list of that
 * group's questions. On each bind it looks the group's question ids up in the SDK cache when an
 * SDK instance exists. It then gives the row a new QuestionHorizontalAdapter with this adapter as
 * its click listener, so a click in any row comes back through onQuestionClicked to the
 * QuestionSelectionListener passed to the constructor. The group list from the constructor is used
 * directly, and its size drives both getItemCount and the single-category rule.
 */
package com.pribevan.sdk.ui.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevan.sdk.PribevanSDK;
import com.pribevan.sdk.R;
import com.pribevan.sdk.models.Question;
import com.pribevan.sdk.models.QuestionGroup;

import java.util.ArrayList;
import java.util.List;

class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>
        implements QuestionHorizontalAdapter.QuestionClickListener {

    /**
     * Replaced by the constructor's list; its size decides both the row count and whether category
     * blocks are hidden.
     */
    private List<QuestionGroup> categories = new ArrayList<>();
    private QuestionSelectionListener listener;

    public CategoryAdapter(List<QuestionGroup> categories, QuestionSelectionListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    /**
     * Positions come from RecyclerView, so they fall in 0..getItemCount()-1; any other value makes
     * List.get throw.
     */
    private QuestionGroup getCategory(int position) {
        return categories.get(position);

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindCategory(holder, position);
    }

    public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category,
                        parent,
                        false);

        return new CategoryViewHolder(view);

    }

    @Override
    public void onQuestionClicked(Question question) {
        // Clicks from every row's nested adapter arrive here, because each of those adapters is
        // built in bindCategory with this adapter as its listener.
        listener.onQuestionSelected(question);
    }

    public void bindCategory(CategoryViewHolder holder, final int position) {
        // For example, with three categories, position 1 binds the second group; a group with an
        // empty question list still gets a row, but its block is hidden below.
        QuestionGroup group = getCategory(position);

        holder.categoryTitle.setText(group.name);
        holder.categoryTitle.setVisibility(View.VISIBLE);

        // Hides the whole category block when the group has no questions or is the only category;
        // with one category only the question list itself stays visible. A recycled holder shows
        // it again for any other group.
        if (group.questions.isEmpty() || categories.size() == 1) {
            holder.categoryLayout.setVisibility(View.GONE);
        } else {
            holder.categoryLayout.setVisibility(View.VISIBLE);
        }

        // Without an SDK instance the holder keeps its current question list, which is empty for a
        // fresh holder.
        if (PribevanSDK.getInstance() != null) {
            holder.questions = PribevanSDK.getInstance().getDb().getCache().getQuestions(group.questions);
        }

        // A new adapter and layout manager are attached on every bind, so a recycled holder's
        // nested list always shows the questions just fetched for this group.
        holder.questionAdapter = new QuestionHorizontalAdapter(holder.questions, this);
        holder.questionRecycler.setAdapter(holder.questionAdapter);
        holder.questionRecycler.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind; it is the adapter of this row's nested list.
         */
        public QuestionHorizontalAdapter questionAdapter;

        private final TextView categoryTitle;

        private final View categoryLayout;

        private final RecyclerView questionRecycler;

        /**
         * Questions currently shown in this row's nested list, replaced from the cache in
         * bindCategory.
         */
        public List<Question> questions = new ArrayList<>();

        public CategoryViewHolder(View view) {
            super(view);

            categoryLayout = view.findViewById(R.id.category_layout);
            categoryTitle = (TextView) view.findViewById(R.id.question_category);
            questionRecycler = (RecyclerView) view.findViewById(R.id.question_recycler);
        }
    }

    public interface QuestionSelectionListener {
        void onQuestionSelected(Question question);
    }
}
