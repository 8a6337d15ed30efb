/*
 * Dialog that shows the update log layout centred on screen, with a close button that dismisses
 * it; myGamesList opens it from its menu and on first showing.
 */
package achievement.more;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

public class updateLog extends Dialog {
	
	public updateLog(Context context) {
	    super(context);
	  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.updatelog);
	  getWindow().setGravity(Gravity.CENTER);
	  setTitle("Achievement More Update Log");
	  Button closeBtn = (Button)findViewById(R.id.CloseUpdateLogBtn);
	  closeBtn.setOnClickListener(new closeBtnAction());
	    
	}
	
	private class closeBtnAction implements View.OnClickListener {
	    public void onClick(View v) {
	      updateLog.this.dismiss();
	    }
	  }
}
