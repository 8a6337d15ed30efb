/*
 * Dialog that shows the privacy policy layout centred on screen and closes itself when its close
 * button is pressed.
 */
package achievement.more;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

public class privatePolicy extends Dialog {
	public privatePolicy(Context context) {
	    super(context);
	  }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.privacypolicy);
	  getWindow().setGravity(Gravity.CENTER);
	  setTitle("Achievement More Privacy Policy");
	  // The close button uses the id CloseUpdateLogBtn, so the privacypolicy layout must contain a
	  // view with that id.
	  Button closeBtn = (Button)findViewById(R.id.CloseUpdateLogBtn);
	  closeBtn.setOnClickListener(new closeBtnAction());
	    
	}
	
	private class closeBtnAction implements View.OnClickListener {
	    public void onClick(View v) {
	    	
	      privatePolicy.this.dismiss();
	    }
	  }
}
