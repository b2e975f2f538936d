/*
 * Tests team creation for the S8 NAS under Robolectric, using the Nas helper for a signed-in user
 * and a simulated device with a file root, and NasApi's static lists as the server record.
 * teamIntent switches the guide config to S8, opens the NAS home page and passes its extras on to
 * CreateTeamActivity. The main test creates a team and checks the folder on the device and the
 * team record. It then follows the started intent to the member screen and checks that only the
 * chosen member is saved. The other two cover a blank name refused locally and a name whose folder
 * already exists, refused by the device.
 */
package com.ds.dsll.old.activity.s8;

import android.content.Intent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ds.dsll.R;
import com.ds.dsll.module.data.GuideConfig;
import com.ds.dsll.old.adapter.NasAddTeamUserAdapter;
import com.ds.dsll.stub.server.CloudData;
import com.ds.dsll.stub.server.CloudServer;
import com.ds.dsll.stub.server.NasApi;
import com.ds.dsll.testing.Nas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.ds.dsll.testing.Nas.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teams of the enterprise NAS: create one (its folder on the device, its record on the server), add a member. */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamActivityTest {

    private static Intent teamIntent(Nas nas) {
        // The S8 config is set before any screen is built; the home page only serves as context
        // for the team intent, which copies every extra of the card intent.
        GuideConfig.setS8();
        Intent home = nas.cardIntent();
        NASDeviceHomePageActivity homePage = Robolectric.buildActivity(NASDeviceHomePageActivity.class, home).setup().get();
        return new Intent(homePage, CreateTeamActivity.class).putExtras(home);
    }

    @Test
    public void createTeamThenAddASharedMember() throws Exception {
        Nas nas = Nas.signedIn("13800000021", "nas_s8_02", "1");
        CloudData.User member;
        CloudData.User other;
        // The users are added while holding the data object's monitor, so the additions do not
        // interleave with other code synchronizing on it.
        synchronized (CloudServer.shared().data) {
            member = CloudServer.shared().data.addUser("13800000022");
            other = CloudServer.shared().data.addUser("13800000025");
        }
        // Both users get a share of device 9001 so both can be offered as members.
        for (CloudData.User u : new CloudData.User[] {member, other}) {
            NasApi.Share share = new NasApi.Share();
            share.deviceId = "9001";
            share.userId = u.userId;
            NasApi.shares.add(share);
        }
        CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class, teamIntent(nas)).setup().get();

        ((EditText) create.findViewById(R.id.edit_team_name)).setText(" 研发部 ");
        create.findViewById(R.id.tv_connect).performClick();
        // Done once the screen has started its next activity.
        await(() -> shadowOf(create).peekNextStartedActivity() != null);

        assertTrue(new File(nas.device.root, "团队/研发部").isDirectory());
        assertEquals(1, NasApi.teams.size());
        NasApi.Team team = NasApi.teams.get(0);
        assertEquals("研发部", team.teamName);
        assertEquals(nas.user.userId, team.createBy);
        Intent add = shadowOf(create).getNextStartedActivity();
        assertEquals(NasAddTeamUserActivity.class.getName(), add.getComponent().getClassName());
        // teamId travels as a string extra, teamCode as an int.
        assertEquals(String.valueOf(team.teamId), add.getStringExtra("teamId"));
        assertEquals(team.teamCode, add.getIntExtra("teamCode", 0));

        NasAddTeamUserActivity addUser = Robolectric.buildActivity(NasAddTeamUserActivity.class, add).setup().get();
        NasAddTeamUserAdapter adapter = addUser.nasAddTeamUserAdapter;
        await(() -> adapter.getItemCount() > 0);
        // A holder is created and bound by hand, without laying out a list.
        NasAddTeamUserAdapter.VHolder row = adapter.onCreateViewHolder(new FrameLayout(addUser), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("13800000022", row.tv_user_phone.getText().toString());
        row.itemView.performClick();
        adapter.onBindViewHolder(row, 1); // the row scrolled out, its view now shows the other account
        assertEquals("13800000025", row.tv_user_phone.getText().toString());
        // The checked state must follow the bound account, not the reused view.
        assertFalse(row.check_file.isChecked());
        addUser.findViewById(R.id.txt_right).performClick();
        await(addUser::isFinishing);

        // Only the member that was tapped is saved to the team.
        assertEquals(java.util.Collections.singletonList(member.userId), team.members);
    }

    @Test
    public void emptyTeamNameIsRefusedBeforeTheDeviceIsAsked() throws Exception {
        Nas nas = Nas.signedIn("13800000023", "nas_s8_02", "1");
        CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class, teamIntent(nas)).setup().get();
        // The device's received count is taken before the tap; an unchanged count shows the blank
        // name never reached the device.
        int sent = nas.device.received.size();

        ((EditText) create.findViewById(R.id.edit_team_name)).setText("   ");
        create.findViewById(R.id.tv_connect).performClick();

        assertEquals("团队名称不可以为空", Nas.toast());
        assertEquals(sent, nas.device.received.size());
        assertTrue(NasApi.teams.isEmpty());
    }

    @Test
    public void aTakenTeamNameIsRefusedByTheDevice() throws Exception {
        Nas nas = Nas.signedIn("13800000024", "nas_s8_02", "1");
        // Creating the folder beforehand makes the device report the name as taken.
        new File(nas.device.root, "团队/研发部").mkdirs();
        CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class, teamIntent(nas)).setup().get();

        ((EditText) create.findViewById(R.id.edit_team_name)).setText("研发部");
        create.findViewById(R.id.tv_connect).performClick();
        await(() -> "团队文件名已存在".equals(Nas.toast()));

        assertEquals("团队文件名已存在", Nas.toast());
        // No team record is made when the device refuses.
        assertTrue(NasApi.teams.isEmpty());
    }
}
