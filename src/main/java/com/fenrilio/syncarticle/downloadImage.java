/*
 * Downloads each article's image over HTTP into an articles_image folder on external storage and
 * writes the saved path back to the article's row. imageInfo picks the rows, either all rows from
 * fetchArticles or those after an id from fetchImageInfo. get_image reads the url, id and name
 * from the cursor's current row. downloadAndSaveimage streams the file and returns its path. The
 * cursor and the last path live in fields shared by these methods, so one instance handles one
 * call at a time.
 */
package com.fenrilio.syncarticle;

import android.database.Cursor;
import android.os.Environment;

import com.fenrilio.localdb.ArticleDbAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class downloadImage {
    String tag="downloadImage";
    String image_url;
    private String image_name;
    Cursor articles_table;
    int id;
    String article_id;
    String imageDirectory;

    public void imageInfo(Boolean insert_xml_OR_sync,String articleLastId,ArticleDbAdapter dbHelper){
        if (insert_xml_OR_sync)
        {
            articles_table = dbHelper.fetchArticles(true, 0, 1);
        }
        else
        {
            articles_table = dbHelper.fetchImageInfo(articleLastId);
        }
        // A sync that stored nothing, as when the server does not answer, leaves no row to read.
        if (articles_table.getCount() > 0)
            get_image(dbHelper);
        // get_image reads whatever row the cursor is on, so the call above relies on the fetch
        // leaving the cursor on its first row. The loop then visits each later row until
        // moveToNext returns false.
        while (articles_table.moveToNext()) {
            get_image(dbHelper);
        }

    }
       /**
        * For a row with id 7, the image at its image_path is saved under its image_name. Row 7's
        * image directory is then set to that file path, or to null if the download failed.
        */
       public void get_image(ArticleDbAdapter dbHelper) {
           image_url =articles_table.getString(articles_table.getColumnIndex("image_path"));
           id= articles_table.getInt(articles_table.getColumnIndex("_id"));
           image_name=articles_table.getString(articles_table.getColumnIndex("image_name"));
              imageDirectory= downloadAndSaveimage(image_url,image_name);
           dbHelper.updateImageDirectory(imageDirectory,id);

    }

    /**
     * Returns the path of the saved file. Any IOException returns null instead, such as a
     * malformed URL, a failed connection, or a name that points outside the folder.
     */
    public String downloadAndSaveimage(String image_url,String image_name) {
        try
        {
            URL url = new URL(image_url);

            //Setting up HTTP URL Connection to Download the image directly from URL
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            urlConnection.connect();

            if(image_name==null){
                // Rows with no image_name are all saved as "1", so they overwrite the same file.
                image_name="1";
            }

            //Saving it to File where articles_image is a folder
            File SDCardRoot = new File(Environment.getExternalStorageDirectory() + File.separator + "articles_image");
            // The first run starts this download before MainActivity makes the folder.
            SDCardRoot.mkdirs();

            //Creates the file at SDCard/articles_image/image_name
            File file = new File(SDCardRoot, image_name);
            // Canonical paths resolve any ".." in the name. A name like "../x" lands outside
            // articles_image, fails the prefix check and throws, and the catch turns that into a
            // null path.
            if (!file.getCanonicalPath().startsWith(SDCardRoot.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid image name: " + image_name);
            }
            //generates output stream to the file above
            FileOutputStream fileOutput = new FileOutputStream(file);

            //Stream used for reading the data from the internet
            InputStream inputStream = urlConnection.getInputStream();

            //this is the total size of the file which we are downloading
            int totalSize = urlConnection.getContentLength();

            //variable used to read length of the bytes read
            int bufferLength;

            //the below byte is used to write the bytes to the file Outputstream
            byte[] buffer = new byte[1024];

            // read returns -1 at the end of the stream, which ends the loop. The content length
            // read above plays no part in the copy.
            while ((bufferLength = inputStream.read(buffer)) > 0)
            {
                fileOutput.write(buffer, 0, bufferLength);
            }

            fileOutput.close();
            imageDirectory=file.toString();

        }
        catch (IOException e) {
            e.printStackTrace();
            // A failed download gives no path, not the previous image's.
            imageDirectory = null;
        }

        return imageDirectory;

    }

}
