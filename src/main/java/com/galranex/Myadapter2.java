package com.galranex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Lists saved files as history rows with open, share and delete buttons and a press-and-hold
 * preview.
 */
public class Myadapter2 extends RecyclerView.Adapter<Myadapter2.ViewHolder> {
    private List<Listitem> listitems;
    private Context context;
    ImageView preView;
    VideoView preViewV;
    AlertDialog.Builder alert;
    Dialog dialog;
    private Bundle bundle;
    private Myinterface receiver;
    public Myadapter2(List<Listitem> listitems, Context context,Myinterface receiver) {
        this.listitems = listitems;
        this.context = context;
        this.receiver=receiver;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layuot_history,viewGroup, false);
        // Button clicks from every holder land here, with the row position taken at click time.
        return new ViewHolder(v, (view, position) -> {
            if (view.getId() == R.id.open_button) {
                File f=new File(listitems.get(position).getUri().getPath());
                Intent intent;
                // Open checks for "mp4" anywhere in the name, and every other file opens as an
                // image.
                if(f.getName().contains("mp4")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(listitems.get(position).getUri(),"video/*");
                    context.startActivity(Intent.createChooser(intent, "Play via"));
                }
                else {
                    intent=new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(listitems.get(position).getUri(),"image/*");
                    context.startActivity(Intent.createChooser(intent,"Open via"));
                }
            } else if (view.getId() == R.id.share_button) {
                    File f = new File(listitems.get(position).getUri().getPath());
                    Intent intent;
                    // Share needs ".mp4" or ".jpg" in the name. A file with neither starts no
                    // chooser.
                    if(f.getName().contains(".mp4")){
                        intent=new Intent(Intent.ACTION_SEND);
                        intent.setType("video/mp4");
                        Uri fileUri = listitems.get(position).getUri();
                        intent.putExtra(Intent.EXTRA_STREAM,fileUri);
                        context.startActivity(Intent.createChooser(intent,"Share via"));
                    }else if(f.getName().contains(".jpg")){
                        intent=new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        Uri fileUri = listitems.get(position).getUri();
                        intent.putExtra(Intent.EXTRA_STREAM,fileUri);
                        context.startActivity(Intent.createChooser(intent,"Share via"));
                    }

            }
                else if(view.getId()==R.id.delete_button){

                    File f = new File( listitems.get(position).getUri().getPath());
                    // The prompt appears only if the file still exists. A missing file is just
                    // logged.
                    if(f.exists()) {
                        alert = new AlertDialog.Builder(context);
                        alert.setTitle("Delete!");
                        alert.setMessage("Want To Delete " + f.getName());
                        alert.setPositiveButton("Yes", (dialogInterface, which) -> {
                            boolean d = f.delete();
                            if (d) {
                                Toast.makeText(context, "Deleted", Toast.LENGTH_SHORT).show();
                                // Only a deleted file's row leaves the list, at the position from
                                // the click. Myinterface passes that position on so the owner can
                                // refresh.
                                listitems.remove(position);
                                bundle = new Bundle();
                                // Keys "image" and "position" form the message read by the
                                // Myinterface receiver.
                                bundle.putString("image", "reloadAct1v1ty");
                                bundle.putInt("position", position);
                                receiver.onBundle(bundle);
                            }
                        });
                        alert.show();
                    }
                    Log.e("deleted", ":-"+f.getAbsoluteFile());

            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Listitem listitem=listitems.get(i);
        // The kind is found by substring on the whole URI. A URI with neither ".jpg" nor ".mp4"
        // leaves the row as inflated.
        if(listitem.getUri().toString().contains(".jpg")){
            Log.e("listitemphoto", ":-"+i);
            viewHolder.ft.setVisibility(View.VISIBLE);
            viewHolder.name.setText(FileUtils.getFile(listitem.getUri().toString()).getName());
            Glide.with(context).load(listitem.getUri()).apply(new RequestOptions().fitCenter()).into(viewHolder.imageView);
        }
        if(listitem.getUri().toString().contains(".mp4")){
            Log.e("listitemvideo", ":-"+i);
            viewHolder.ft.setVisibility(View.VISIBLE);
            viewHolder.play.setVisibility(View.VISIBLE);
            viewHolder.name.setText(FileUtils.getFile(listitem.getUri().toString()).getName());
            Glide.with(context).load(listitem.getUri()).into(viewHolder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return listitems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // As in Myadapter, per-position view types keep a holder from being rebound to another
        // position, so visibilities set here stay correct.
        return position;
    }
    /**
     * Callback for button clicks, given the button and its adapter position.
     */
    public interface ClickListener {

        void onButton(Button button,int position);

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener {

        public Button obutton;
        public Button sbutton;
        public Button dbutton;
        public ImageView imageView;
        public ImageButton play;
        public LinearLayout ft;
        public TextView name;
        public ClickListener clickListener;

        @SuppressLint("ClickableViewAccessibility")
        public ViewHolder(View itemView, ClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            obutton=itemView.findViewById(R.id.open_button);
            sbutton=itemView.findViewById(R.id.share_button);
            dbutton=itemView.findViewById(R.id.delete_button);
            imageView=itemView.findViewById(R.id.preview);
            play=itemView.findViewById(R.id.play);
            ft=itemView.findViewById(R.id.hlinear);
            name=itemView.findViewById(R.id.file_name);

            // These are adapter fields, so each new holder replaces them and every row uses the
            // views and dialog of the newest holder.
            preView=new ImageView(Myadapter2.this.context);
            preViewV=new VideoView(Myadapter2.this.context);
            dialog=new Dialog(Myadapter2.this.context);

            obutton.setOnClickListener(this);
            dbutton.setOnClickListener(this);
            sbutton.setOnClickListener(this);
            // imageView and play get both touch and long-click listeners: a long press opens the
            // preview and the release closes it.
            imageView.setOnTouchListener(this);
            play.setOnLongClickListener(this);
            imageView.setOnLongClickListener(this);
            play.setOnTouchListener(this);
            // Must come before any content is set. The transparent background leaves only the
            // preview visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if(dialog.getWindow()!=null){
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        @Override
        public void onClick(View v) {
            // Only Buttons are forwarded; imageView and play are handled by the long-click and
            // touch listeners.
            if(v instanceof Button) {
                this.clickListener.onButton((Button) v,getAdapterPosition());
            }
        }

        // Long press shows a full preview of the image or video in a dialog.
        @Override
        public boolean onLongClick(View v) {
            // Any view other than preview is the play button, so that row's item plays as video.
            if(v.getId()==R.id.preview){
                preView.setImageURI(listitems.get(getAdapterPosition()).getUri());
                dialog.setContentView(preView);

            }else{
                preViewV.setVideoURI(listitems.get(getAdapterPosition()).getUri());
                preViewV.start();
                dialog.setContentView(preViewV);
            }
            dialog.show();
            // Returning true consumes the press, so no click follows.
            return true;
        }

        // Releasing the touch closes the preview dialog.
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Down and move return false so the long press still fires. Any other action, such as
            // up or cancel, closes an open preview and is consumed.
            if(motionEvent.getAction()==MotionEvent.ACTION_MOVE||motionEvent.getAction()==MotionEvent.ACTION_DOWN){
                return false;
            }else{
                if(dialog.isShowing()){
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    return true;
                }else{
                    return false;
                }
            }

        }
    }
}
