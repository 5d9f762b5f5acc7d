package br.com.teldevio.database;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.teldevio.activity.MainActivity;
import br.com.privemex.util.session.SessionManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The builder and the NotificationChannel must use this same id. On Android 8 and later, a
     * notification sent to a channel that was never created is not shown.
     */
    static String CHANNEL_ID = "0";
    static CharSequence CHANNEL_NAME = "Notificações";

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);

        SessionManager session = new SessionManager(getApplicationContext());
        session.setToken(newToken);
        // inscreve no tópico do banco de dados da sessão
        FirebaseMessaging.getInstance().subscribeToTopic(session.getDatabase());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //verificar se vem dados
        if (remoteMessage.getData().size() > 0){

            // Below API 16 nothing is posted.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){

                // cria a Intent que será executado, neste caso, uma activity
                Intent intent = new Intent(this, MainActivity.class);
                // The extra is null when the payload has no "service" key.
                intent.putExtra("service", remoteMessage.getData().get("service"));
                // define que a nova activity sera limpa antes de ser chamada, sem ela ao apertar o botao voltar ira in pra activity anterior
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Cria a "Intent pendente" que será chamada posteriormente
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                SessionManager session = new SessionManager(getApplicationContext());
                // URI to the notification sound - We use RingtoneManager.getDefaultUri() for the default sound
                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // contruir a mensagem de push
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(session.getLauncher()) // ícone da appção
                    .setContentTitle(remoteMessage.getData().get("title")) //título da notificação
                    .setContentText(remoteMessage.getData().get("body")) // mensagem principal
                    .setAutoCancel(true) // remove atomaticamente notificação depois do toque
                    .setPriority(NotificationCompat.PRIORITY_HIGH) // defini o nivel da prioridade da noticicação (heads up notification)
                    .setSound(notificationSound) // som da notificação push
                    .setContentIntent(pendingIntent); // chama a activity pendente acima defenida

                // Gets an instance of the NotificationManager service
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // verificar versão e criar canal
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not change its importance,
                    // so IMPORTANCE_HIGH takes effect only the first time.
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(mChannel);
                }

                // The fixed id 0 replaces the previous notification, so only the latest push stays
                // visible.
                notificationManager.notify(0, mBuilder.build()); // notificação recebida

            }
        }

    }

}
