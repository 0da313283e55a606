/*
 * Shows the help centre's root screen from the cached data: a list of question groups and a second
 * list that the search box filters. Each text change runs the search adapter's filter with the
 * trimmed text. The adapter answers through onSearchResult, which picks whether the groups, the
 * results or the no-results view shows. A picked question goes to the host HelpCenterActivity with
 * a blurred snapshot of this view, so the fragment works only inside that activity.
 */
package com.pribevan.sdk.ui.list;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pribevan.sdk.HelpCenterActivity;
import com.pribevan.sdk.PribevanSDK;
import com.pribevan.sdk.R;
import com.pribevan.sdk.db.Cache;
import com.pribevan.sdk.models.Question;
import com.pribevan.sdk.util.BlurUtil;

/**
 * The help centre's root screen: the synced question groups, and a search over all questions
 * that replaces them while a query is typed. A picked question opens its preview.
 */
public class HelpListFragment extends Fragment
        implements CategoryAdapter.QuestionSelectionListener, SearchableQuestionAdapter.SearchResultListener {

    private EditText searchView;
    private RecyclerView categoryList;
    private RecyclerView resultList;
    private View noResultsView;
    private SearchableQuestionAdapter searchAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pribevan_help_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        searchView = (EditText) view.findViewById(R.id.pribevan_search);
        categoryList = (RecyclerView) view.findViewById(R.id.pribevan_categories);
        resultList = (RecyclerView) view.findViewById(R.id.pribevan_results);
        noResultsView = view.findViewById(R.id.pribevan_no_results);
        if (PribevanSDK.hideWhiteLabel) {
            view.findViewById(R.id.pribevan_powered_by).setVisibility(View.GONE);
        }

        // Groups and questions are read from the cache once, here, each time the view is made.
        Cache cache = PribevanSDK.getInstance().getDb().getCache();
        categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoryList.setAdapter(new CategoryAdapter(cache.getQuestionGroups(), this));
        searchAdapter = new SearchableQuestionAdapter(cache.getAllQuestions(), this);
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        resultList.setAdapter(searchAdapter);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a query of only spaces the same as an empty one for the filter.
                searchAdapter.getFilter().filter(s.toString().trim());
            }
        });
    }

    @Override
    public void onQuestionSelected(Question question) {
        // The list, blurred, is the backdrop of the preview.
        ((HelpCenterActivity) getActivity()).showPreview(question.id, BlurUtil.getBlurImage(getView()));
    }

    /**
     * Comes from the filter's worker thread, so the views are switched on the main thread.
     */
    @Override
    public void onSearchResult(final boolean noResults, final boolean emptyQuery) {
        // The answer can arrive after the fragment has left its activity; then there is no screen
        // to update.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flags give three states: an empty query shows only the groups; a query with
                // matches shows only the results; a query without matches shows only the
                // no-results view.
                categoryList.setVisibility(emptyQuery ? View.VISIBLE : View.GONE);
                resultList.setVisibility(emptyQuery || noResults ? View.GONE : View.VISIBLE);
                noResultsView.setVisibility(!emptyQuery && noResults ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * A search in progress is the one step back inside the list.
     */
    public boolean canNavigateBack() {
        // searchView is null until onViewCreated has run, so before that there is no step back.
        return searchView != null && searchView.getText().length() > 0;
    }

    public void navigateBack() {
        // Clearing the text fires afterTextChanged, which filters with an empty query and so
        // brings the groups back.
        searchView.setText("");
    }
}
