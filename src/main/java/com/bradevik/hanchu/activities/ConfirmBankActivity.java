/*
 * Lists the signed-in user's saved bank accounts fetched from the server, and lets the user open
 * an account for editing, delete one after a confirmation dialog, toggle a drop-down, or go to the
 * add-bank screen. onCreate reads the token and user id from preferences, wires the two layout
 * clicks and then calls getBank, whose bankTask fetches and parses the accounts off the UI thread
 * and picks the error, empty or list view in onPostExecute. A non-empty result goes through
 * updateRecycler into bankAdapter, whose delete button runs deleteBankTask. A successful delete
 * restarts this activity so that the list is fetched again. The fields bankModels, errorModels and
 * progress are shared by the activity, the adapter and both tasks.
 */
package com.bradevik.hanchu.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.bradevik.hanchu.R;
import com.bradevik.hanchu.RequestPackage;
import com.bradevik.hanchu.core.Constants;
import com.bradevik.hanchu.handlers.HttpManagerHandler;
import com.bradevik.hanchu.models.BankModel;
import com.bradevik.hanchu.models.ErrorModel;
import com.bradevik.hanchu.parsers.jsonParser.JsonParser;

import java.util.List;

public class ConfirmBankActivity extends Constants {
    /**
     * editBankLayout toggles dropDownLayout; error is shown when the fetch gives no result,
     * bankError when it gives an empty list.
     */
    RelativeLayout editBankLayout, dropDownLayout, error, bankError;
    TextView savedBankCount;
    RecyclerView.Adapter adapter;
    ProgressDialog progress;
    RecyclerView recyclerView;
    ProgressBar editProgressBar;
    RelativeLayout addBankLayout;
    SharedPreferences sharedpreferences;
    /**
     * TokenKey is attached to every request; hanchuUserId becomes part of every request path.
     */
    String TokenKey, hanchuUserId;
    /**
     * Both lists are written by the tasks, from the background thread and again on the UI thread;
     * bankModels is also the list the adapter reads from.
     */
    List<ErrorModel> errorModels;
    List<BankModel> bankModels;
    RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_bank);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // Token and user id sit in two separate preference files, each under a key of the same
        // name; a missing entry gives the empty string. The same sharedpreferences field is then
        // reused for the second file.
        sharedpreferences = getSharedPreferences("HANCHU_TOKEN", Context.MODE_PRIVATE);
        TokenKey = sharedpreferences.getString("HANCHU_TOKEN", "");

        sharedpreferences = getSharedPreferences("HANCHU_USER_ID", Context.MODE_PRIVATE);
        hanchuUserId = sharedpreferences.getString("HANCHU_USER_ID", "");

        editProgressBar = (ProgressBar) findViewById(R.id.editProgressBar);
        savedBankCount = (TextView) findViewById(R.id.savedBankCount);
        editBankLayout = (RelativeLayout) findViewById(R.id.editBankLayout);
        dropDownLayout = (RelativeLayout) findViewById(R.id.dropDownLayout);
        addBankLayout = (RelativeLayout) findViewById(R.id.addBankLayout);
        error = (RelativeLayout) findViewById(R.id.error);
        bankError = (RelativeLayout) findViewById(R.id.bankError);
        editBankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click only swaps the visibility: a visible drop-down is hidden, anything
                // else is shown.
                if (dropDownLayout.getVisibility() == View.VISIBLE) {
                    dropDownLayout.setVisibility(View.GONE);
                    dropDownLayout.animate().translationY(0).setDuration(getResources().
                            getInteger(android.R.integer.config_longAnimTime));
                } else {
                    dropDownLayout.setVisibility(View.VISIBLE);
                    dropDownLayout.animate().translationYBy(0).setDuration(getResources().
                            getInteger(android.R.integer.config_longAnimTime));
                }
            }
        });
        addBankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConfirmBankActivity.this,
                        BankActivity.class);
                startActivity(intent);
                // Finishing here takes this list off the back stack, so leaving the add screen
                // does not return to a list fetched before the new account existed.
                finish();
            }
        });
        // The fetch starts as soon as the views are bound; its result is handled in
        // bankTask.onPostExecute.
        getBank("https://api.app.example/api/user/" + hanchuUserId + "/bankaccount/");
    }

    /**
     * Called only for a non-empty result; each call builds a new layout manager and a new adapter
     * over the current bankModels.
     */
    protected void updateRecycler() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        bankAdapter adapter = new bankAdapter(bankModels);
        recyclerView.setAdapter(adapter);
    }

    /**
     * One row per BankModel. It is an inner class, so its click handlers and deleteBankTask can
     * use the activity's token, user id, progress dialog and string resources.
     */
    public class bankAdapter extends RecyclerView.Adapter<bankAdapter.ViewHolder> {
        private List<BankModel> bankModels;

        public bankAdapter(List<BankModel> bankModels) {
            this.bankModels = bankModels;
        }

        @Override
        public bankAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.edit_picker_bank, viewGroup, false);
            return new bankAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(bankAdapter.ViewHolder viewHolder, final int i) {
            // The model is captured as a final local, so each row's handlers act on that row's own
            // account rather than looking it up by position when clicked.
            final BankModel bankModel = bankModels.get(i);
            viewHolder.id.setText(bankModel.getId());
            viewHolder.name.setText(bankModel.getName());
            viewHolder.accountNumber.setText(bankModel.getAccountNumber());
            viewHolder.branch.setText(bankModel.getBranch());
            viewHolder.bankName.setText(bankModel.getBank());
            viewHolder.ifscCode.setText(bankModel.getIfscCode());
            viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(),
                            EditBankActivity.class);
                    // The row's six values go to the edit screen as extras under fixed keys.
                    intent.putExtra("Id", bankModel.getId());
                    intent.putExtra("Name", bankModel.getName());
                    intent.putExtra("AccountNumber", bankModel.getAccountNumber());
                    intent.putExtra("Branch", bankModel.getBranch());
                    intent.putExtra("BankName", bankModel.getBank());
                    intent.putExtra("IfscCode", bankModel.getIfscCode());
                    view.getContext().startActivity(intent);
                }
            });
            viewHolder.deleteBank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog cannot be cancelled, so the user must choose; only "yes" builds
                    // the delete path from this row's account id.
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setCancelable(false);
                    builder.setMessage("Are you sure?")
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String bankId = bankModel.getId();
                                    deleteBank("https://api.app.example/api/user/" + hanchuUserId + "/bankaccount/" + bankId);
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
        }

        /**
         * Builds an authorized DELETE request for the given path and runs it on deleteBankTask;
         * the outcome is shown in that task's onPostExecute.
         */
        public void deleteBank(String uri) {
            RequestPackage requestPackage = new RequestPackage();
            requestPackage.setMethod("DELETE");
            requestPackage.setUri(uri);
            requestPackage.setToken(TokenKey);
            deleteBankTask task = new deleteBankTask();
            task.execute(requestPackage);
        }

        @Override
        public int getItemCount() {
            return bankModels.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView id, name, accountNumber, branch, bankName, ifscCode;
            public Button edit;
            public ImageButton deleteBank;

            public ViewHolder(View itemView) {
                super(itemView);
                id = (TextView) itemView.findViewById(R.id.id);
                name = (TextView) itemView.findViewById(R.id.name);
                accountNumber = (TextView) itemView.findViewById(R.id.accountNumber);
                branch = (TextView) itemView.findViewById(R.id.branch);
                bankName = (TextView) itemView.findViewById(R.id.bankName);
                ifscCode = (TextView) itemView.findViewById(R.id.ifscCode);
                edit = (Button) itemView.findViewById(R.id.edit);
                deleteBank = (ImageButton) itemView.findViewById(R.id.deleteBank);

            }
        }

        /**
         * Shows a non-cancelable "Deleting.." dialog for the length of the request and reports the
         * server's first message afterwards.
         */
        public class deleteBankTask extends AsyncTask<RequestPackage, String, List<ErrorModel>> {
            @Override
            protected void onPreExecute() {
                progress = ProgressDialog.show(ConfirmBankActivity.this, "", "Deleting..", true);
            }

            @Override
            protected List<ErrorModel> doInBackground(RequestPackage... params) {
                String content = HttpManagerHandler.getData(params[0]);
                // Also stores the parsed result in the activity field, from the background thread,
                // before onPostExecute sets it again. A failed request gives null.
                errorModels = content == null ? null : JsonParser.parseErrorResponse(content);
                return errorModels;
            }

            @Override
            protected void onPostExecute(List<ErrorModel> result) {
                progress.dismiss();
                errorModels = result;
                // Only the first entry is read. On null, no message is shown and the list stays.
                if (result == null) {
                    return;
                }
                // On an error the dialog only closes and the list stays as it was; on success its
                // OK button reloads the screen.
                if (result.get(0).isError()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmBankActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(result.get(0).getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmBankActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(result.get(0).getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Opening a new instance and finishing this one runs onCreate
                                    // again, whose getBank fetches the list without the deleted
                                    // account.
                                    Intent intent = new Intent(ConfirmBankActivity.this,
                                            ConfirmBankActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                    builder.show();
                }
            }
        }
    }

    /**
     * Builds an authorized GET request for the account list and runs it on bankTask.
     */
    public void getBank(String uri) {
        RequestPackage requestPackage = new RequestPackage();
        requestPackage.setMethod("GET");
        requestPackage.setUri(uri);
        requestPackage.setToken(TokenKey);
        bankTask task = new bankTask();
        task.execute(requestPackage);
    }

    public class bankTask extends AsyncTask<RequestPackage, String, List<BankModel>> {

        @Override
        protected void onPreExecute() {
            editProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<BankModel> doInBackground(RequestPackage... params) {
            // When the request gives no content, bankModels is left as it was, so the task returns
            // the earlier list; on the first load that is null, which shows the error view.
            String content = HttpManagerHandler.getData(params[0]);
            if (content != null) {
                bankModels = JsonParser.parseBank(content);
            }
            return bankModels;
        }

        @Override
        protected void onPostExecute(List<BankModel> result) {
            // INVISIBLE keeps the bar's layout space, unlike GONE.
            editProgressBar.setVisibility(View.INVISIBLE);
            bankModels = result;
            // Example: three accounts set the count text to "3", hide the error view and fill the
            // list; an empty list shows bankError and hides both the error view and the list.
            if (result == null) {
                error.setVisibility(View.VISIBLE);
            } else if (bankModels.size() == 0) {
                bankError.setVisibility(View.VISIBLE);
                error.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                String count = String.valueOf(bankModels.size());
                savedBankCount.setText(count);
                error.setVisibility(View.GONE);
                updateRecycler();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to the AppsFlyer SDK; it is paired with the pause call in onPause.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }
}
