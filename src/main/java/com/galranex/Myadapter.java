package com.galranex;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Shows one post's media URLs; every row shares the avatar, name, tags and title passed in, and
 * can be opened, downloaded, or downloaded and then shared.
 */
public class Myadapter extends RecyclerView.Adapter<Myadapter.ViewHolder> {
    private List<String> listitems;
    private Context context;
    Activity activity;
    String profile_pic;
    BroadcastReceiver onComplete;
    String name;
    String title;
    String tags;
    public Myadapter(List<String> listitems, String tags,Context context,Activity activity,String profile_pic,String name, String title) {
        this.listitems = listitems;
        this.context = context;
        this.activity=activity;
        this.profile_pic=profile_pic;
        this.name=name;
        this.title=title;
        this.tags=tags;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.listlay,parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Only an "mp4" extension shows the play button; any other URL, including one without an
        // extension, is treated as an image.
        String listitem=listitems.get(position);
        Log.e("listitemvideo", ":-"+position);
        holder.ft.setVisibility(View.VISIBLE);
        holder.vv.setVisibility(View.VISIBLE);
        if(profile_pic!=null){
        Glide.with(context).load(Uri.parse(profile_pic)).apply(RequestOptions.circleCropTransform()).into(holder.avatar);}
        if(name!=null){
            holder.name.setText(name);
        }
        if(tags!=null){
            holder.tag.setText(tags);
        }
        if(title!=null)
            holder.ltitle.setText(title);
            // timage is never hidden again, because each position has its own view type and a
            // holder is never rebound to another position.
            if(MimeTypeMap.getFileExtensionFromUrl(listitem).equals("mp4")) {
                holder.timage.setVisibility(View.VISIBLE);
            }
            Glide.with(context).load(Uri.parse(listitem)).into(holder.vv);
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
        return position;
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView ltitle;
        public ImageView download;
        public ImageView share;
        public ImageView open;
        public ImageButton timage;
        TextView name;
        public ImageView avatar;
        public PhotoView vv;
        public FrameLayout ft;
        TextView tag;
        public ViewHolder(View itemView) {
            super(itemView);
            ltitle =itemView.findViewById(R.id.ltitle);
            tag =itemView.findViewById(R.id.tags);
            download =itemView.findViewById(R.id.download);
            open =itemView.findViewById(R.id.open);
            share=itemView.findViewById(R.id.share);
            timage=itemView.findViewById(R.id.timg);
            vv=itemView.findViewById(R.id.vv);
            ft=itemView.findViewById(R.id.ft);
            vv.setOnClickListener(this);
            avatar=itemView.findViewById(R.id.profile_pic);
            name=itemView.findViewById(R.id.textname);
            timage.setOnClickListener(this);
            share.setOnClickListener(this);
            download.setOnClickListener(this);
            open.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // timage and vv are ImageViews too, but their ids match no branch, so clicking them
            // does nothing here.
            if(view instanceof ImageView){
                if(view.getId()==R.id.download){
                    // Download and share both save the file; the flag only adds a share chooser
                    // once the download completes.
                    download(Uri.parse(listitems.get(getAdapterPosition())),false);
                }else if(view.getId()==R.id.share){
                    download(Uri.parse(listitems.get(getAdapterPosition())),true);
                }else if(view.getId()==R.id.open){
                    String url = listitems.get(getAdapterPosition());
                    if(MimeTypeMap.getFileExtensionFromUrl(url).equals("mp4")){
                        Intent intent=new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(listitems.get(getAdapterPosition())),"video/*");
                        activity.startActivity(Intent.createChooser(intent,"Play via"));
                    }else{
                        Intent intent=new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(listitems.get(getAdapterPosition())),"image/*");
                        activity.startActivity(Intent.createChooser(intent,"Open via"));
                    }
                        }
            }
        }
    }
    // Downloads the item to /galranex/ and, if requested, opens a share chooser once the download completes.
    void download(Uri download_uri, Boolean shareFile) {
        Log.e("downloaduri",download_uri.toString());
        // A missing title becomes a timestamp name that is stored back into the field, so later
        // downloads from this adapter reuse it.
        if(title==null||title.isEmpty()){
            title="Ig_"+ DateFormat.getDateTimeInstance().format(new Date());
        }
        DownloadManager.Request request;
        String filename;
        try{
            // Names keep at most 19 title characters plus the extension: a 25-character title
            // keeps its first 19, and a 19-character one stays whole. Non-mp4 URLs are saved as
            // .jpg.
            if(MimeTypeMap.getFileExtensionFromUrl(download_uri.toString()).equals("mp4")){
                if(title.length()>=20){
                    filename=title.substring(0,19)+".mp4";
                }
                else{
                    filename=title+".mp4";}
            }else{
                if(title.length()>=20){
                    filename=title.substring(0,19)+".jpg";
                }
                else{
                    filename=title+".jpg";}
            }
            request=new DownloadManager.Request(download_uri);
            request.setDestinationInExternalPublicDir("/galranex/",filename);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // Only the last visibility setting applies: the notification shows during the download
            // and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager=(DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // Rebuilt to match the destination set above, because the share step needs the file's
            // path.
            String    path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/galranex/"+filename;
            // With no DownloadManager, nothing is enqueued and no receiver is registered.
            if(manager!=null){
                Toast.makeText(context, "Download started",Toast.LENGTH_SHORT).show();
                final long downloadId = manager.enqueue(request);
                onComplete = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // ACTION_DOWNLOAD_COMPLETE is broadcast for every download, so only this
                        // enqueue's id is acted on. -1 stands for a missing id.
                        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
                        if (downloadId == id) {
                            Toast.makeText(context, "Download complete!", Toast.LENGTH_LONG).show();
                            if(shareFile){
                                // The saved name always ends in .mp4 or .jpg, so its extension
                                // picks the shared MIME type.
                                String savedPath = FileUtils.getFile(path).toString();

                                if (MimeTypeMap.getFileExtensionFromUrl(savedPath).equals("mp4")){
                                    Intent intent2=new Intent(Intent.ACTION_SEND);
                                    intent2.setType("video/mp4");
                                    Uri fileUri=Uri.parse("file:///"+path);
                                    intent2.putExtra(Intent.EXTRA_STREAM,fileUri);
                                    activity.startActivity(Intent.createChooser(intent2,"Share via"));
                                }else{
                                    Intent intent2=new Intent(Intent.ACTION_SEND);
                                    intent2.setType("image/jpeg");
                                    Uri fileUri=Uri.parse("file:///"+path);
                                    intent2.putExtra(Intent.EXTRA_STREAM,fileUri);
                                    activity.startActivity(Intent.createChooser(intent2,"Share via"));
                                }
                            }

                        }
                    }
                };
                // onComplete keeps only the most recently registered receiver, which
                // adapterOndestroy unregisters.
                context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
        }catch(Exception ex){
            Toast.makeText(activity, "Download Failed: "+ex.toString(), Toast.LENGTH_LONG).show();

        }
    }
    /**
     * Call when the host is destroyed. Does nothing if no download was ever started.
     */
    public void adapterOndestroy(){
        if(onComplete!=null)
            context.unregisterReceiver(onComplete);
    }
}
