/*
 * Lets the user add or edit a personal contact for a T8 device, then pushes the change to the
 * device. initData reads the edit mode, device serial, MQTT target and, when editing, the Contact
 * from the intent. initView wires the toolbar and three number sections, each a container plus a
 * list of AddContactItemView rows kept in step with it. Each row's AddContactItemTypeEvent adds or
 * prunes rows in its own section. submit rebuilds a Contact from the fields and rows, hands it to
 * ContactViewModel, posts event 503 and sends an MQTT notice, while the delete button removes the
 * contact and sends the same notice.
 */
package com.ds.dsll.product.t8.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.dsll.R;
import com.ds.dsll.app.AppContext;
import com.ds.dsll.module.base.route.EventBus;
import com.ds.dsll.module.base.route.EventInfo;
import com.ds.dsll.module.data.UserData;
import com.ds.dsll.product.d8.conncetion.D8Message;
import com.ds.dsll.product.t8.bean.Contact;
import com.ds.dsll.product.t8.model.ContactViewModel;
import com.ds.dsll.product.t8.view.AddContactItemView;

import java.util.ArrayList;
import java.util.List;

public class RevampActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Rows per section in list order; submit reads numbers from these lists, not from the
     * containers, so every row added to a container must also be added to its list. Type 1 rows go
     * here, type 0 rows in mobileItemViews and type 2 rows in sipItemViews.
     */
    public  final List<AddContactItemView> fixItemViews = new ArrayList<>();
    public  final List<AddContactItemView> mobileItemViews = new ArrayList<>();
    public  final List<AddContactItemView> sipItemViews = new ArrayList<>();
    public LinearLayout fixContainer,mobileContainer,sipContainer,llDelete;
    public ImageView bar_back;
    public TextView bar_title,bar_right;
    public AddContactItemView addFix,addMobile,addSip;
    public EditText evCompany,evName,evPosition;
    public Contact contact;
    /**
     * type is the edit mode: "1" adds a new contact and "2" edits the one passed in; sn is stored
     * as the saved contact's deviceId.
     */
    public String userId , sn, type ;
    /**
     * Intent key for the mode; T8AddressListActivityOld passes "1" under this key when it opens
     * the add screen.
     */
    public static final String EDIT_TYPE = "edit_type";

    //用于MQTT消息指定发送的目标设备ID， 即P2PID
    public String p2pId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revamp);
        // initData must run first, because initView tests type and, in edit mode, builds rows from
        // contact.
        initData();
        initView();
    }

    private void initData() {
        userId = UserData.INSTANCE.getUserId();
        p2pId = getIntent().getStringExtra("p2pId");
        type = getIntent().getStringExtra(EDIT_TYPE);
        sn = getIntent().getStringExtra("sn");
        // Only edit mode reads the parcelable; in add mode contact stays null.
        if("2".equals(type)){
            contact = getIntent().getParcelableExtra("Contact");
            Log.d("wzd", "contact 232323:" + contact.id);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void initView() {
        bar_back=findViewById(R.id.left_image_view);
        bar_title=findViewById(R.id.center_text_view);
        bar_title.setText(R.string.personage_address);
        bar_back.setOnClickListener(this);
        bar_right=findViewById(R.id.txt_right);
        bar_right.setText("保存");
        bar_right.setTextColor(getResources().getColor(R.color.HomeSelectTextColor));
        bar_right.setOnClickListener(this);
        bar_right.setVisibility(View.VISIBLE);
        llDelete = findViewById(R.id.ll_delete);
        llDelete.setOnClickListener(this);

        fixContainer = findViewById(R.id.fix_layout);
        mobileContainer = findViewById(R.id.mobile_layout);
        sipContainer = findViewById(R.id.sip_layout);
        evCompany = findViewById(R.id.ev_company);
        evName = findViewById(R.id.ev_name);
        evPosition = findViewById(R.id.ev_position);
        // Stored numbers are added before the layout's built-in add rows are registered below, so
        // in edit mode each list holds the stored numbers first and the add row last.
        if("2".equals(type)){
            setData();
        }
        // Each section's built-in row is put in its list so that its text is saved by submit too,
        // and its event can add more rows to the same section.
        addFix = findViewById(R.id.add_fix_number);
        addFix.setType(1);
        addFix.setImageType(8);
        addFix.setEvent(new AddContactItemTypeEvent(1));
        fixItemViews.add(addFix);
        addMobile = findViewById(R.id.add_mobile_phone);
        addMobile.setType(0);
        addMobile.setImageType(8);
        addMobile.setEvent(new AddContactItemTypeEvent(0));
        mobileItemViews.add(addMobile);
        addSip = findViewById(R.id.add_sip_number);
        addSip.setType(2);
        addSip.setImageType(8);
        addSip.setEvent(new AddContactItemTypeEvent(2));
        sipItemViews.add(addSip);
    }

    /**
     * Publishes msg on the topic telephone/t8/<p2pid>/cmd; when AppContext has no MQTT client the
     * message is dropped without an error.
     */
    private void sendMsg(String msg, String p2pid){
        Log.d("wzd", "DreamSelectActivity  msg:" + msg);
        String topic = "telephone/t8/"+p2pid+"/cmd";
        if(AppContext.getMqtt()!=null){
            AppContext.getMqtt().sendMqttMsg(topic, msg);
        }
    }

    /**
     * Fills the form from contact by splitting each comma-separated number string: a single value
     * goes into the section's built-in row, while two or more values each get a new row, for
     * example "111,222" yields two rows holding 111 and 222.
     */
    private void setContact(){
        if(contact==null)
            return;
        evCompany.setText(contact.getBelong());
        evName.setText(contact.getName());
        evPosition.setText(contact.getPosition());
        String fixNumber = contact.getFixNumbers();
        String inlineNumber = contact.getInlineNumbers();
        String mobileNumber = contact.getMobileNumbers();
        String []fixNumbers = fixNumber.split(",");
        String []inlineNumbers = inlineNumber.split(",");
        String []mobileNumbers = mobileNumber.split(",");
        if(fixNumbers.length>1){
            for(int i=0;i<fixNumbers.length;i++){
                AddContactItemView view = new AddContactItemView(this);
                view.setEvent(new AddContactItemTypeEvent(1));
                addView(fixContainer,view);
                fixItemViews.add(view);
                view.setContent(fixNumbers[i]);
            }
        }else {
            addFix.setContent(fixNumber);
        }
        if(mobileNumbers.length>1) {
            for (int i = 0; i < mobileNumbers.length; i++) {
                AddContactItemView view = new AddContactItemView(this);
                view.setEvent(new AddContactItemTypeEvent(0));
                addView(fixContainer,view);
                fixItemViews.add(view);
                view.setContent(mobileNumbers[i]);
            }
        }else {
            addMobile.setContent(mobileNumber);
        }
        if(inlineNumbers.length>1) {
            for (int i = 0; i < inlineNumbers.length; i++) {
                AddContactItemView view = new AddContactItemView(this);
                view.setEvent(new AddContactItemTypeEvent(2));
                addView(fixContainer,view);
                fixItemViews.add(view);
                view.setContent(inlineNumbers[i]);
            }
        }else {
            addSip.setContent(inlineNumber);
        }
    }

    /**
     * Used in edit mode: creates one type-tagged row per comma-separated number in each section
     * and appends it to both the container and its list. An empty field adds no rows, so that
     * section shows only its add row.
     */
    private void setData(){
        evName.setText(contact.name);
        evCompany.setText(contact.belong);
        evPosition.setText(contact.position);
        String []mobileNumbers = contact.mobileNumbers.split(",");
        String []fixNumbers = contact.fixNumbers.split(",");
        String []inlineNumbers = contact.inlineNumbers.split(",");
        if(contact.mobileNumbers!=null&&!TextUtils.isEmpty(contact.mobileNumbers)){
            for(int i=0;i<mobileNumbers.length;i++){
                AddContactItemView view = new AddContactItemView(this);
                view.setType(0);
                view.setImageType(0);
                view.setNumber(mobileNumbers[i]);
                view.setEvent(new AddContactItemTypeEvent(0));
                addView(mobileContainer,view);
                mobileItemViews.add(view);
            }
        }
        if(contact.fixNumbers!=null&&!TextUtils.isEmpty(contact.fixNumbers)){
            for(int i=0;i<fixNumbers.length;i++){
                AddContactItemView view = new AddContactItemView(this);
                view.setType(1);
                view.setImageType(0);
                view.setNumber(fixNumbers[i]);
                view.setEvent(new AddContactItemTypeEvent(1));
                addView(fixContainer,view);
                fixItemViews.add(view);
            }
        }
        if(contact.inlineNumbers!=null&&!TextUtils.isEmpty(contact.inlineNumbers)){
            for(int i=0;i<inlineNumbers.length;i++){
                AddContactItemView view = new AddContactItemView(this);
                view.setType(2);
                view.setImageType(0);
                view.setNumber(inlineNumbers[i]);
                view.setEvent(new AddContactItemTypeEvent(2));
                addView(sipContainer,view);
                sipItemViews.add(view);
            }
        }
    }

    /**
     * Builds the Contact to save. In edit mode it reuses the passed-in object, keeping fields such
     * as its id, and blanks the text fields so the appends below start from empty strings; in add
     * mode a new object gets type 1 and status 1.
     */
    private void submit(){
        Contact contact1 = new Contact();
        if("2".equals(type)) {
            contact1 = contact;
            contact1.belong = "";
            contact1.name = "";
            contact1.position = "";
            contact1.fixNumbers = "";
            contact1.mobileNumbers = "";
            contact1.inlineNumbers = "";

        }else {
            contact1.type = 1;
            contact1.status = 1;
        }
        contact1.deviceId = sn;
        contact1.enterpriseFlag = 0;
        contact1.belong = evCompany.getText().toString().trim();
        contact1.name = evName.getText().toString().trim();
        contact1.position = evPosition.getText().toString().trim();
        // Non-empty rows are concatenated and empty ones skipped; with a single row its value is
        // taken as is, with more rows each value gets a trailing comma, so rows "111", "" and
        // "222" give "111,222,".
        for(int i=0;i<fixItemViews.size();i++){
            String s = fixItemViews.get(i).getContent();
            if(!TextUtils.isEmpty(s)){
                if(fixItemViews.size()<=1)
                    contact1.fixNumbers += s;
                else
                    contact1.fixNumbers += s+",";
            }
        }
        for(int i=0;i<mobileItemViews.size();i++){
            String s = mobileItemViews.get(i).getContent();
            if(!TextUtils.isEmpty(s)){
                if(mobileItemViews.size()<=1)
                    contact1.mobileNumbers += s ;
                else
                    contact1.mobileNumbers += s + ",";
            }
        }
        for(int i=0;i<sipItemViews.size();i++){
            String s = sipItemViews.get(i).getContent();
            if(!TextUtils.isEmpty(s)){
                if(sipItemViews.size()<=1)
                    contact1.inlineNumbers += s;
                else
                    contact1.inlineNumbers += s+",";
            }
        }
        // Add mode requires a name and shows a toast, keeping the screen open, when it is blank.
        // Only add mode sets RESULT_OK, which is what makes the address list reload in its
        // onActivityResult.
        if(type.equals("1")) {
            if (TextUtils.isEmpty(contact1.name)) {
                Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            ContactViewModel.getInstance().addContact(contact1);
            updateAddressList();
            EventBus.send(new EventInfo(503));
            setResult(RESULT_OK);
        }else if (type.equals("2")){
            // Edit mode saves without the name check and sets no result.
            ContactViewModel.getInstance().editContact(contact1);
            EventBus.send(new EventInfo(503));
            updateAddressList();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.left_image_view) {
            finish();
        } else if (i == R.id.txt_right) {//保存
            submit();
        } else if (i == R.id.ll_delete) {//删除
            // Deletes the contact received in edit mode and tells the device to refresh; the
            // screen stays open afterwards.
            ContactViewModel.getInstance().deleteContact(contact);
            updateAddressList();
        }
    }

    public void addView(LinearLayout container, View view){
        container.addView(view);
    }

    /**
     * Callback attached to each row; type picks the section it acts on (0 mobile, 1 fixed, 2 SIP),
     * and any other value is handled as SIP.
     */
    public class AddContactItemTypeEvent implements AddContactItemView.OnEvent{

         public final int  type;

        public  AddContactItemTypeEvent(int type){
            this.type = type;
        }
        @Override
        public void onClickAdd() {
            // A new row starts blank and gets its own callback of the same type, so it can in turn
            // add or delete rows in that section.
            AddContactItemView view = new AddContactItemView(RevampActivity.this);
            view.setType(type);
            if(type==0){
                view.setEvent(new AddContactItemTypeEvent(type));
                addView(mobileContainer,view);
                mobileItemViews.add(view);
            }else if(type==1){
                view.setEvent(new AddContactItemTypeEvent(type));
                addView(fixContainer,view);
                fixItemViews.add(view);
            }else {
                view.setEvent(new AddContactItemTypeEvent(type));
                addView(sipContainer,view);
                sipItemViews.add(view);
            }
        }

        @Override
        public void del() {
            if(type==0){
                for(int i=0;i<mobileItemViews.size();i++){
                    if(mobileItemViews.get(i).getContent().isEmpty()){
                        mobileContainer.removeView(mobileItemViews.get(i));
                        mobileItemViews.remove(i);
                        // Stepping back after a removal makes the loop check the row that shifted
                        // into index i; without it, of two adjacent empty rows the second would be
                        // left in place.
                        i--;
                    }
                }
            }else if(type==1){
                for(int i=0;i<fixItemViews.size();i++){
                    if(fixItemViews.get(i).getContent().isEmpty()){
                        fixContainer.removeView(fixItemViews.get(i));
                        fixItemViews.remove(i);
                        i--;
                    }
                }
            }else {
                for(int i=0;i<sipItemViews.size();i++){
                    if(sipItemViews.get(i).getContent().isEmpty()){
                        sipContainer.removeView(sipItemViews.get(i));
                        sipItemViews.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Called after add, edit and delete; it notifies only the device, while local screens are
     * refreshed by the separate EventBus event 503 that add and edit post.
     */
    private void updateAddressList(){
        //通过mqtt让设备更新通讯录。
        sendMsg(new D8Message(503, userId,2).toString(), this.p2pId);
    }
}
