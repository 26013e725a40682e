/*
 * Opens the project named in the launching activity's intent by starting a background load task,
 * and cancels that load when the fragment pauses. The fragment is retained across configuration
 * changes and keeps a host reference only while it is attached.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alvomex.av.recorder.writer.NativeAvMuxer;

public class ProjectOpenFragment extends Fragment {
   public ProjectOpenHost host;
   public ProjectLoadTask loadTask;

   @Override
   public final void onDestroy() {
      super.onDestroy();
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      Object host;
      if (context instanceof ProjectOpenHost) {
         // A context that does not implement the host interface leaves host null.
         host = (ProjectOpenHost)context;
      } else {
         host = null;
      }

      this.host = (ProjectOpenHost)host;
      context.getApplicationContext();
   }

   @Override
   public final void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      // Retaining the instance keeps this fragment, and its task field, across activity
      // recreation.
      this.setRetainInstance(true);
      int projectId = -1;
      int fragmentId = -1;
      long audioFrame = -1L;
      Bundle extras = this.requireActivity().getIntent().getExtras();
      if (extras != null) {
         // Missing keys read as 0, not -1; the -1 defaults hold only when there are no extras at
         // all.
         projectId = extras.getInt("project_id");
         fragmentId = extras.getInt("fragment_id");
         audioFrame = extras.getLong("open_from_audio_frame");
      }

      String argument = null;
      MediaClip project = ProjectStore.getInstance(this.requireContext()).getProject((long)projectId);
      if (project != null) {
         // A negative fragment id passes -1 and the audio frame to the task; otherwise the
         // fragment id is passed and the audio frame is not.
         if (fragmentId < 0) {
            ProjectLoadTask task = new ProjectLoadTask(this, project, -1);
            task.audioFrame = audioFrame;
            this.loadTask = task;
         } else {
            this.loadTask = new ProjectLoadTask(this, project, fragmentId);
         }

         this.loadTask.execute(new String[]{argument});
      }

      // The project id extra is removed after it is read, whether or not a project was found.
      this.getActivity().getIntent().removeExtra("project_id");
   }

   @Override
   public final void onPause() {
      this.cancelLoadTask();
      super.onPause();
   }

   @Override
   public final void onDetach() {
      super.onDetach();
      this.host = null;
   }

   public final void cancelLoadTask() {
      AsyncTask task = this.loadTask;
      // Only an unfinished task is cancelled; cancel(false) does not interrupt a task's running
      // thread, and the native muxer is cancelled along with it.
      if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
         this.loadTask.cancel(false);
         Object lock = RecordingManager.stateLock;
         NativeAvMuxer.cancel();
      }

   }
}
