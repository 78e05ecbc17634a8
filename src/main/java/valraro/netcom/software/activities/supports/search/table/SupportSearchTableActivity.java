/*
 * Shows the supports search result as a table of 50 rows per page, with a pager, alternating row
 * colours and bold rows for updated supports in offline projects. The current page lives in the
 * page field. It is read from the sixth request parameter, reset by a new search and changed by
 * the pager buttons. Each time the table is drawn, the page and the search fields are written back
 * into the request and into the last history entry. Touching a row highlights it, and releasing
 * opens the support whose index is the row id.
 */
package valraro.netcom.software.activities.supports.search.table;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import valraro.netcom.software.ControllerActivity;
import valraro.netcom.software.R;
import valraro.netcom.software.activities.supports.lib.SupportSearchAbstractActivity;

import lib.database.Database;
import lib.form.NewButton;
import lib.form.NewTextView;

import utils.Function;

public class SupportSearchTableActivity extends SupportSearchAbstractActivity
{
	/*************
	 ** ATTRIBUT
	 *************/

	private int page;
	

	
	/**********************
	 ** CONSTRUCTEUR PUBLIC
	 **********************/
	public SupportSearchTableActivity(ControllerActivity c)
	{
		super(c);
				
		// Only a six-entry parameter array, as written by ChangeHistoryParam, carries a page; any
		// other length starts on page 1.
		if (this.Controller.Request.Params.length==6) 
		{
			this.page = Integer.parseInt(this.Controller.Request.Params[5]);
		} 
		else 
		{
			this.page = 1;
		}
	}

	
	
	/***********************
	 ** METHODES PUBLIQUES
	 ***********************/
	@Override
	public void onButtonClick()
	{
		// A new search always starts at the first page before the base class runs it.
		this.page = 1;
		super.onButtonClick();
	}



	/***********************
	 ** METHODES
	 ***********************/
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void showResult()
	{
		int limit = 0;
		int nbr_pages = 0;
		int i = 0;

		this.Controller.clearFocus();
		// Called before drawing so history records the page about to be shown, including after
		// pager clicks.
		this.ChangeHistoryParam();
		final Database db = Database.getInstance();
		final int padding = Function.convertDp2Px(20);

		final TableLayout table = new TableLayout(this.Controller);
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

		final NewTextView tvSupport = new NewTextView(this.Controller);
		tvSupport.setText("Support");
		tvSupport.setPadding(padding, padding, padding, padding);

		final NewTextView tvNumero = new NewTextView(this.Controller);
		tvNumero.setText("N°");
		tvNumero.setPadding(padding, padding, padding, padding);
		
		final NewTextView tvType = new NewTextView(this.Controller);
		tvType.setText("Type/Modèle");
		tvType.setPadding(padding, padding, padding, padding);
		
		final NewTextView tvAdresse = new NewTextView(this.Controller);
		tvAdresse.setText("Adresse");
		tvAdresse.setPadding(padding, padding, padding, padding);
		
		final NewTextView tvCodePostal = new NewTextView(this.Controller);
		tvCodePostal.setText("C.P");
		tvCodePostal.setPadding(padding, padding, padding, padding);
		
		final NewTextView tvCommune = new NewTextView(this.Controller);
		tvCommune.setText("villes");
		tvCommune.setPadding(padding, padding, padding, padding);

		final TableRow firstRow = new TableRow(this.Controller);
		firstRow.addView(tvSupport);
		firstRow.addView(tvNumero);
		firstRow.addView(tvType);
		firstRow.addView(tvAdresse);
		firstRow.addView(tvCodePostal);
		firstRow.addView(tvCommune);
		firstRow.setBackgroundColor(this.Controller.getResources().getColor(R.color.bgColor_0));
		table.addView(firstRow, layoutParams);

		int color_0 = this.Controller.getResources().getColor(R.color.bgColor_1);
		int color_1 = this.Controller.getResources().getColor(R.color.bgColor_2);

		// Without a project every support is listed on a single page and nbr_pages stays 0, so no
		// pager is drawn.
		i = 0;
		limit = this.supports.length;

		if (db.projet != null)
		{
			// Example: page 3 with 120 supports gives i=100 and limit=150, capped below to 120.
			// nbr_pages is ceil(2.4)=3, so only the back button appears.
			i = (this.page - 1) * 50;
			limit = i + 50;

			nbr_pages = (int) Math.ceil(this.supports.length / 50.0);

			if (limit > this.supports.length)
			{
				limit = this.supports.length;
			}
		}

		while(i < limit)
		{

			// DATA
			final NewTextView tvSupportData = new NewTextView(this.Controller);
			tvSupportData.setText(this.supports[i].getSupportType().nom);
			tvSupportData.setPadding(padding, padding, padding, padding);

			final NewTextView tvNumeroData = new NewTextView(this.Controller);
			tvNumeroData.setText(String.valueOf(this.supports[i].getVille().id) + "-" + this.supports[i].numero);
			tvNumeroData.setPadding(padding, padding, padding, padding);

			final NewTextView tvTypeData = new NewTextView(this.Controller);
			tvTypeData.setText(this.supports[i].getTypeOuModele());
			tvTypeData.setPadding(padding, padding, padding, padding);

			final NewTextView tvAdresseData = new NewTextView(this.Controller);
			tvAdresseData.setText(this.supports[i].getAdresse());
			tvAdresseData.setPadding(padding, padding, padding, padding);
			
			// Holds this row's colour so the swap at the end of the loop alternates the two
			// colours row by row.
			final int color_tmp = color_0;

			final NewTextView tvCodePostalData = new NewTextView(this.Controller);
			tvCodePostalData.setText(this.supports[i].getVille().getCodePostal());
			tvCodePostalData.setPadding(padding, padding, padding, padding);

			final NewTextView tvCommuneData = new NewTextView(this.Controller);
			tvCommuneData.setText(this.supports[i].getVille().Commune);
			tvCommuneData.setPadding(padding, padding, padding, padding);

			// Bold marks supports changed locally, and only in offline projects.
			if(db.projet!=null && db.projet.isOffline && this.supports[i].isUpdated)
			{
				tvSupportData.setTypeface(null, Typeface.BOLD);
				tvNumeroData.setTypeface(null, Typeface.BOLD);
				tvTypeData.setTypeface(null, Typeface.BOLD);
				tvAdresseData.setTypeface(null, Typeface.BOLD);
				tvCodePostalData.setTypeface(null, Typeface.BOLD);
				tvCommuneData.setTypeface(null, Typeface.BOLD);
			}

			final TableRow row = new TableRow(this.Controller);
			row.addView(tvSupportData);
			row.addView(tvNumeroData);
			row.addView(tvTypeData);
			row.addView(tvAdresseData);
			row.addView(tvCodePostalData);
			row.addView(tvCommuneData);
			row.setBackgroundColor(color_0);
			row.setFocusable(true);
			row.setClickable(true);
			// The row id is the index into supports, which onTouchSupport uses to open the support
			// and to pick the stripe colour by parity. Every page starts at an even index (a
			// multiple of 50), so even ids always get bgColor_1, matching the first data row.
			row.setId(i);
			row.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					return onTouchSupport(v, event);
				}
			});
			table.addView(row, layoutParams);

			i = i + 1;
			color_0 = color_1;
			color_1 = color_tmp;
		}

		final LinearLayout mainView = new LinearLayout(this.Controller);
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.addView(table, layoutParams);

		if(nbr_pages > 1)
		{
			final LinearLayout pagerView = new LinearLayout(this.Controller);
			pagerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			pagerView.setOrientation(LinearLayout.HORIZONTAL);
			pagerView.setPadding(padding, padding, padding, padding);

			// The back button is omitted on the first page and the forward button on the last, so
			// page stays between 1 and nbr_pages.
			if (this.page != 1)
			{
				final NewButton back = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
				back.setText("<");
				back.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Pager buttons change the page and redraw; the redraw also records the
						// new page in history.
						page = page - 1;
						showResult();
					}
				});
				pagerView.addView(back);
			}

			{
				final NewTextView tvPage = new NewTextView(this.Controller);
				tvPage.setText(String.valueOf(this.page) + " / " + String.valueOf(nbr_pages));
				tvPage.setPadding(padding, 0, padding, 0);
				pagerView.addView(tvPage);
			}

			if (this.page != nbr_pages)
			{
				final NewButton forward = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
				forward.setText(">");
				forward.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						page = page + 1;
						showResult();
					}
				});
				pagerView.addView(forward);
			}
			mainView.addView(pagerView, layoutParams);
		}

		final ScrollView srollview = new ScrollView(this.Controller);
		srollview.addView(mainView, layoutParams);

		final LinearLayout layout = (LinearLayout) this.Controller.findViewById(R.id.chambre_search_resultat);
		// Clears the previous result so that a redraw replaces the table instead of stacking a
		// second one.
		layout.removeAllViewsInLayout();
		layout.addView(srollview, layoutParams2);
	}


	public boolean onTouchSupport(View v, MotionEvent event) 
	{
		// Returning true consumes every touch event, so selection is handled here on ACTION_UP
		// rather than by a click listener.
		switch(event.getActionMasked()) 
		{
		case MotionEvent.ACTION_DOWN:
          v.setBackgroundColor(this.Controller.getResources().getColor(R.color.bgColor_3));
			break;
		case MotionEvent.ACTION_UP:
          this.onClickSupport(v.getId());
			break;
		case MotionEvent.ACTION_CANCEL:
         // Restores the stripe colour by id parity, using the same rule as showResult, then falls
         // through to the empty default.
         if(v.getId()%2 == 0)
         {
            v.setBackgroundColor(this.Controller.getResources().getColor(R.color.bgColor_1));
         }
         else
         {
            v.setBackgroundColor(this.Controller.getResources().getColor(R.color.bgColor_2));
         }
		default:
		}
		return true;
	}


	@Override
	public void ChangeHistoryParam()
	{
		// The entry order is what the constructor and the base class read back; index 5 is the
		// page.
		this.Controller.Request.Params = new String[6];

		this.Controller.Request.Params[0] = String.valueOf(this.VilleSpinner.getSelectedItemPosition());
		this.Controller.Request.Params[1] = this.NumeroEditText.getText().toString();
		this.Controller.Request.Params[2] = String.valueOf(this.TypeSpinner.getSelectedItemPosition());
		this.Controller.Request.Params[3] = this.VoieEditText.getText().toString();
		this.Controller.Request.Params[4] = String.valueOf(this.ACreerSpinner.getSelectedItemPosition());
		this.Controller.Request.Params[5] = String.valueOf(this.page);

		// The last history entry shares this same array, so a later return to it restores these
		// search values and this page.
		this.Controller.History[this.Controller.History.length - 1].Params = this.Controller.Request.Params;
		
	}
}
